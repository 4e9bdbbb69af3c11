// Stand-in for the BungeeCord proxy, which no registry here serves. It loads every jar in ./plugins
// through the API's own PluginManager, then reads console lines from standard input:
// "join NAME IP", "ping IP", "chat NAME /command args", any other line is a console command,
// and "end" or the end of input disables the plug-ins. Nothing connects anywhere.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    // The console holds every permission; players, who have an address, hold none.
    private final CommandSender console = stub(CommandSender.class, "CONSOLE", null, null);
    /**
     * Here config answers isLogCommands with false and throws on every other getter, whereas
     * BungeeCord reads these settings from its configuration file.
     */
    private final ProxyConfig config = stub(ProxyConfig.class, null, null, null);

    public BungeeCord() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] " + text(new SimpleFormatter().formatMessage(record)));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }
            public void flush() {}
            public void close() {}
        });
        pluginManager = new PluginManager(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws Exception {
        BungeeCord host = new BungeeCord();
        ProxyServer.setInstance(host);
        host.getPluginsFolder().mkdirs();
        host.pluginManager.detectPlugins(host.getPluginsFolder());
        host.pluginManager.loadPlugins();
        host.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("end"); ) {
            String[] word = line.trim().split(" ", 3);
            if (word[0].equals("join")) {
                host.join(word[1], word[2]);
            } else if (word[0].equals("ping")) {
                host.ping(word[1]);
            } else if (word[0].equals("chat")) {
                ProxiedPlayer player = host.players.get(word[1]);
                if (player == null || !host.pluginManager.dispatchCommand(player, word[2].substring(1))) {
                    System.out.println("Unknown player or command: " + line);
                }
            } else if (!line.isBlank() && !host.pluginManager.dispatchCommand(host.console, line.trim())) {
                System.out.println("Unknown command: " + line);
            }
        }
        for (Plugin plugin : host.pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    private void join(String name, String ip) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
        pluginManager.callEvent(new PreLoginEvent(stub(PendingConnection.class, name, address, null), (event, error) -> {
            if (event.isCancelled()) {
                System.out.println(name + " was refused: " + text(event.getReason()));
            } else {
                players.put(name, stub(ProxiedPlayer.class, name, address, reason -> {
                    players.remove(name);
                    System.out.println(name + " was kicked: " + reason);
                }));
                System.out.println(name + " joined from " + ip);
            }
        }));
    }

    private void ping(String ip) throws Exception {
        boolean[] closed = {false};
        PendingConnection connection = stub(PendingConnection.class, ip, new InetSocketAddress(InetAddress.getByName(ip), 25565), reason -> closed[0] = true);
        ServerPing reply = new ServerPing(new ServerPing.Protocol("BungeeCord 1.21", 767), new ServerPing.Players(500, players.size(), null), new TextComponent("A BungeeCord proxy"), null);
        pluginManager.callEvent(new ProxyPingEvent(connection, reply, (event, error) -> {
            ServerPing.Players shown = event.getResponse().getPlayers();
            System.out.println(closed[0] ? "Ping from " + ip + ": connection closed, no reply" : "Ping reply to " + ip + ": "
                    + event.getResponse().getVersion().getName() + ", "
                    + (shown == null ? "no player data" : "players " + shown.getOnline() + "/" + shown.getMax()) + ", "
                    + text(event.getResponse().getDescriptionComponent()));
        }));
    }

    // Answers the members of the API's connection, sender and config interfaces that are called.
    private static <T> T stub(Class<T> type, String name, InetSocketAddress address, Consumer<String> onDisconnect) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "getName" -> name;
            case "getAddress" -> address;
            case "hasPermission" -> address == null;
            case "isLogCommands" -> false;
            case "sendMessage" -> {
                System.out.println((address == null ? "" : "[" + name + "] ") + text(args[0]));
                yield null;
            }
            case "disconnect" -> {
                onDisconnect.accept(text(args[0]));
                yield null;
            }
            default -> throw new UnsupportedOperationException(method.getName());
        }));
    }

    private static String text(Object message) {
        return ChatColor.stripColor(message instanceof BaseComponent[] components ? BaseComponent.toLegacyText(components)
                : message instanceof BaseComponent component ? component.toLegacyText() : String.valueOf(message));
    }

    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return new ArrayList<>(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public ProxyConfig getConfig() { return config; }
    /**
     * Always an empty list here, whereas BungeeCord returns the disabled commands from its
     * configuration, so under this host no command is blocked by config.
     */
    @Override public Collection<String> getDisabledCommands() { return List.of(); }

    /**
     * From here on every member throws UnsupportedOperationException. In BungeeCord they return
     * values or act: getName gives the proxy's name, getConsole the console sender, getScheduler a
     * task scheduler, getOnlineCount the number of connected players, and stop shuts the proxy
     * down. Plug-in code that calls any of them fails under this host.
     */
    @Override public String getName() { throw new UnsupportedOperationException(); }
    @Override public String getVersion() { throw new UnsupportedOperationException(); }
    @Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop() { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public CommandSender getConsole() { throw new UnsupportedOperationException(); }
    @Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}

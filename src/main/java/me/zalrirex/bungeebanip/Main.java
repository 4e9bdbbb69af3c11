/*
 * The plugin's entry point. On enable it stores the singleton and loads config.yml through Config,
 * then registers the four commands and the two listeners. This order ensures Config state exists
 * before any command or event reads it. The commands share the static banIP and unBanIP helpers.
 * Each helper updates the in-memory Config.bannedIps list, copies it into the Configuration under
 * the BannedIps key and writes the file, so the list and config.yml stay in step.
 */
package me.zalrirex.bungeebanip;

import java.util.logging.Logger;

import lombok.Getter;

import me.zalrirex.bungeebanip.commands.banip;
import me.zalrirex.bungeebanip.commands.baniplist;
import me.zalrirex.bungeebanip.commands.reload;
import me.zalrirex.bungeebanip.commands.unbanip;
import me.zalrirex.bungeebanip.managers.Config;
import me.zalrirex.bungeebanip.managers.PlayerConnection;
import me.zalrirex.bungeebanip.managers.ProxyPing;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class Main extends Plugin{
    /**
     * Set first in onEnable. Config.setup and the commands reach the plugin through getInstance,
     * so it is null before enabling.
     */
    private static @Getter Main instance;
    public static Logger logger = BungeeCord.getInstance().getLogger();
    private PluginManager pm = BungeeCord.getInstance().getPluginManager();
    public static String prefix = "§a[BungeeBanIP] §f";
    @Override
    public void onEnable() {
        instance = this;
        Config.setup();
        registerCommands();
        registerEvents();
        logger.info("BungeeBanIP Enabled! Plugin made special for Russians Networks. Version: "+getDescription().getVersion());
    }
    @Override
    public void onDisable() {
        logger.info("BungeeBanIP Disabled!");
    }

    public void registerCommands(){
        pm.registerCommand(this,new banip("banip"));
        pm.registerCommand(this,new unbanip("unbanip"));
        pm.registerCommand(this,new baniplist("baniplist"));
        pm.registerCommand(this,new reload("ipreload"));
        logger.info("[BungeeBanIP] Commands loaded!");
    }

    public void registerEvents(){
        pm.registerListener(this,new PlayerConnection());
        pm.registerListener(this,new ProxyPing());
        logger.info("[BungeeBanIP] Events loaded!");
    }

    /**
     * Kicks every online player whose host address string equals ip, using Config.banMessage. It
     * then adds ip only if it is absent, so the list never holds duplicates, and saves in either
     * case.
     */
    public static void banIP(String ip){
        for (ProxiedPlayer p:ProxyServer.getInstance().getPlayers()){
            if(p.getAddress().getAddress().getHostAddress().equals(ip)){
                p.disconnect(Config.banMessage);
            }
        }
        if(!Config.bannedIps.contains(ip)){
            Config.bannedIps.add(ip);
        }
        Config.getConfig().set("BannedIps",Config.bannedIps);
        Config.saveConfig();
    }

    public static void unBanIP(String ip){
        Config.bannedIps.remove(ip);
        Config.getConfig().set("BannedIps",Config.bannedIps);
        Config.saveConfig();
    }

    /**
     * Returns true when s parses as a long. banip calls it on its argument with the dots removed.
     */
    public boolean isNumber(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static String getIp(String playername){
        return BungeeCord.getInstance().getPlayer(playername).getAddress().getAddress().getHostAddress();
    }
}

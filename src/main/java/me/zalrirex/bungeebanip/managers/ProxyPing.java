/*
 * Handles a server-list ping from an address in Config.bannedIps by replacing the response. The
 * banned client still sees the favicon, version and description but no player information. The
 * address is logged when pingDebug is on.
 */
package me.zalrirex.bungeebanip.managers;

import me.zalrirex.bungeebanip.Main;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class ProxyPing implements Listener {

    @EventHandler(priority = EventPriority.HIGH)
    public void onProxyPing(ProxyPingEvent event) {
        if (Config.bannedIps.contains(event.getConnection().getAddress().getAddress().getHostAddress())) {
            // The reply is rebuilt below with the player list removed.
            ServerPing ping = new ServerPing();
            ping.setPlayers(null);
            ping.setFavicon(event.getResponse().getFaviconObject());
            ping.setVersion(event.getResponse().getVersion());
            ping.setDescriptionComponent(event.getResponse().getDescriptionComponent());
            event.setResponse(ping);
            // pingDebug comes from Messages.blockedIpPingMessage, which setup writes as true by
            // default.
            if (Config.pingDebug) {
                Main.logger.info("[BungeeBanIP] Blocked IP ping bungee (" + event.getConnection().getAddress().getAddress().getHostAddress() + ")");
            }
        }
    }
}

/*
 * Refuses logins from banned addresses at the pre-login stage. When the connecting host address
 * string is in Config.bannedIps, it cancels the event with Config.banMessage as the reason.
 */
package me.zalrirex.bungeebanip.managers;

import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerConnection implements Listener {

    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(PreLoginEvent e){
        if(Config.bannedIps.contains(e.getConnection().getAddress().getAddress().getHostAddress())){
            e.setCancelReason(Config.banMessage);
            e.setCancelled(true);
        }
    }
}

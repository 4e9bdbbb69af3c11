/*
 * Handles /ipreload. It re-reads config.yml into Config through loadSettings and reports how many
 * milliseconds the reload took.
 */
package me.zalrirex.bungeebanip.commands;

import me.zalrirex.bungeebanip.Main;
import me.zalrirex.bungeebanip.managers.Config;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class reload extends Command{
    public reload(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("BungeeBanIP.Reload")){
            long time = System.currentTimeMillis();
            // Bans made through the commands are already on disk, because banIP and unBanIP save
            // every change, so reloading keeps them.
            Config.loadSettings();
            sender.sendMessage(Main.prefix.concat("Plugin reloaded in §a"+(System.currentTimeMillis() - time)+"§f ms."));
        } else {
            sender.sendMessage(Config.noPerms);
        }
    }
}

/*
 * Handles /baniplist. For a sender with the permission, it prints each entry of Config.bannedIps
 * between two divider lines.
 */
package me.zalrirex.bungeebanip.commands;

import me.zalrirex.bungeebanip.Main;
import me.zalrirex.bungeebanip.managers.Config;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class baniplist extends Command{
    public baniplist(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("BungeeBanIP.Baniplist")){
            // Returning early stops an empty list from printing only the dividers and the header.
            if(Config.bannedIps.isEmpty()){
                sender.sendMessage(Main.prefix.concat("Banned IPs list is empty!"));
                return;
            }
            sender.sendMessage("\n§7§n-------------------------------------------------------");
            sender.sendMessage("\nBanned IPs:");
            // Entries print in list order, which is the order they were loaded from config.yml or
            // appended by banIP.
            for(String banned:Config.bannedIps)
                sender.sendMessage("§f - §e"+banned);
            sender.sendMessage("\n§7§n-------------------------------------------------------");
        } else {
            sender.sendMessage(Config.noPerms);
        }
    }
}

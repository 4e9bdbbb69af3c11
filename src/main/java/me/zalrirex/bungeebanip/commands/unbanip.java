/*
 * Handles /unbanip <IP>. It accepts only a literal address string and removes it through
 * Main.unBanIP.
 */
package me.zalrirex.bungeebanip.commands;

import me.zalrirex.bungeebanip.Main;
import me.zalrirex.bungeebanip.managers.Config;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class unbanip extends Command {

    public unbanip(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("BungeeBanIP.Unban")) {
            if(args.length==0) {
                sender.sendMessage(Main.prefix+"Usage: §a/unbanip <IP>");
            } else {
                // The match is exact string equality, so a player name, or an address written
                // differently from the stored form, reports not banned and leaves the file
                // untouched.
                if(Config.bannedIps.contains(args[0])){
                    String ip = args[0];
                    sender.sendMessage(Main.prefix+"IP §a"+ip+"§f unbanned!");
                    Main.unBanIP(ip);
                } else{
                    sender.sendMessage(Main.prefix+"IP §e"+args[0]+"§f not banned!");
                }
            }
        } else {
            sender.sendMessage(Config.noPerms);
        }
    }
}

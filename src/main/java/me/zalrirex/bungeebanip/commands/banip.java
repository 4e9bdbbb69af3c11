/*
 * Handles /banip after a permission check. It bans either an IP typed directly or the current
 * address of an online player, and both paths go through Main.banIP.
 */
package me.zalrirex.bungeebanip.commands;

import me.zalrirex.bungeebanip.Main;
import me.zalrirex.bungeebanip.managers.Config;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class banip extends Command {
    public banip(String name) {
        super(name);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if(sender.hasPermission("BungeeBanIP.Ban")) {
            if (args.length == 0) {
                sender.sendMessage(Main.prefix.concat("Usage: §a/banip <Player/IP>"));
            // an argument made of dots and digits is treated as an IP, anything else as a player name
            } else if(args[0].contains(".")&&args[0].replace(".","").length()>5&&Main.getInstance().isNumber(args[0].replace(".",""))){
                String ip = args[0];
                if(!Config.bannedIps.contains(ip)){
                    sender.sendMessage(Main.prefix.concat("IP §e"+ip+"§f banned!"));
                    Main.banIP(ip);
                } else {
                    sender.sendMessage(Main.prefix.concat("This IP is already banned!"));
                }
            }else if (BungeeCord.getInstance().getPlayer(args[0])!=null) {
                String ip = Main.getIp(args[0]);
                sender.sendMessage(Main.prefix.concat("Banned IP of player §e"+args[0]+" §f(" + ip + ")"));
                Main.banIP(ip);
            } else {
                sender.sendMessage(Main.prefix.concat("This player is offline!"));
            }
        } else {
            sender.sendMessage(Config.noPerms);
        }
    }
}

/*
 * Holds the settings as static state that the commands and listeners read. setup must run first:
 * it fixes the config.yml path, writes defaults if the file is missing, and then calls
 * loadSettings. saveConfig and loadSettings both rely on the ConfigFile and config that setup
 * sets. Until the first successful load, the field initializers serve as defaults.
 */
package me.zalrirex.bungeebanip.managers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

import me.zalrirex.bungeebanip.Main;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Config {
    private static @Getter File ConfigFile;
    private static @Getter Configuration config;
    public static Boolean pingDebug = true;
    /**
     * This is a CopyOnWriteArrayList, so a listener's contains() on an event thread works on a
     * stable snapshot while commands add or remove entries. loadSettings replaces the whole list
     * rather than changing it in place.
     */
    public static List<String> bannedIps = new CopyOnWriteArrayList<>();
    public static String banMessage = "§cYour IP was banned!";
    /**
     * Built from Main.prefix when the class loads. loadSettings rebuilds it later with the same
     * prefix.
     */
    public static String noPerms = Main.prefix.concat("You don't have perms to do this!");

    public static void setup() {
        if (!Main.getInstance().getDataFolder().exists()) {
            Main.getInstance().getDataFolder().mkdir();
        }
        ConfigFile = new File(Main.getInstance().getDataFolder().getPath(), "config.yml");
        if (!ConfigFile.exists()) {
            try {
                ConfigFile.createNewFile();
                // The new empty file is loaded to get a Configuration to fill, because config must
                // be non-null before saveConfig writes it.
                config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(ConfigFile);
                config.set("Messages.banMessage","§cYour IP was banned!");
                config.set("Messages.noPerms","You don't have perms to do this!");
                config.set("Messages.blockedIpPingMessage", true);
                config.set("BannedIps",Arrays.asList("192.168.0.1", "203.0.113.6"));
                saveConfig();
            } catch (IOException e) {
                Main.logger.warning("[BungeeBanIP] Plugin can't save default settings into config.yml!");
                e.printStackTrace();
            }
        }
        loadSettings();
    }
    public static void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, ConfigFile);
        } catch (IOException e) {
            Main.logger.warning("[BungeeBanIP] Plugin can't save settings into config.yml!");
            e.printStackTrace();
        }
    }
    public static void loadSettings(){
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(ConfigFile);
            bannedIps = new CopyOnWriteArrayList<>(config.getStringList("BannedIps"));
            // getString falls back to "" for a missing key; IOException is the only exception caught.
            banMessage = config.getString("Messages.banMessage").replace("&","§");
            noPerms = Main.prefix.concat(config.getString("Messages.noPerms").replace("&","§"));
            pingDebug = config.getBoolean("Messages.blockedIpPingMessage");
        } catch (IOException e) {
            Main.logger.warning("[BungeeBanIP] Plugin can't load settings from config.yml!");
            e.printStackTrace();
        }
    }
}

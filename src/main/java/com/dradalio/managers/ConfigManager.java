/*
 * Holds the plugin's loaded YAML configuration and exposes typed getters. Each getter reads its
 * path on every call, with a fallback default, so results follow the latest load. loadConfig
 * copies in the default file, reloads it, checks the four base war-item slots for clashes and then
 * rebuilds the ammo whitelist; reload adds a call to the ghast manager afterwards. Messages are
 * built from a shared prefix plus per-path text and turned into Adventure components by the static
 * parseColor, which also accepts MiniMessage tags. Every getter dereferences config, so loadConfig
 * must have run before any of them is called.
 */
package com.dradalio.managers;

import com.dradalio.DradaLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ConfigManager {

    private final DradaLio plugin;
    /**
     * Null until loadConfig runs; replaced on each load and set back to its earlier value when
     * validation fails.
     */
    private FileConfiguration config;
    /**
     * Rebuilt by loadAmmoGuiConfig and only consulted while allowAllAmmoItems is false.
     */
    private final List<Material> allowedAmmoItems = new ArrayList<>();
    /**
     * When true, every material passes isAmmoItemAllowed and the list is not read at all.
     */
    private boolean allowAllAmmoItems = false;

    // Ampersand codes and their MiniMessage tags, so text that also holds tags keeps its codes.
    private static final Pattern AMPERSAND_CODE =
            Pattern.compile("&(#[0-9A-Fa-f]{6}|[0-9a-fk-or])", Pattern.CASE_INSENSITIVE);
    /**
     * A code's index in this string picks the tag at the same index in AMPERSAND_TAGS, so both
     * must keep the same order and length (22): '6' is index 6, "gold"; 'l' is index 17, "bold";
     * 'r' is index 21, "reset".
     */
    private static final String AMPERSAND_CODES = "0123456789abcdefklmnor";
    private static final String[] AMPERSAND_TAGS = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow",
            "white", "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"};

    public ConfigManager(DradaLio plugin) {
        this.plugin = plugin;
    }

    /**
     * The order matters: saveDefaultConfig writes the bundled file only when none exists,
     * reloadConfig then rereads the disk, and validation runs before the ammo list is rebuilt so
     * that a rejected file leaves the list untouched.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        FileConfiguration previous = config;
        config = plugin.getConfig();
        // This throws IllegalStateException on duplicate slots. In that case the previous config
        // is put back, loadAmmoGuiConfig does not run and the ammo list keeps its previous contents.
        try {
            validateWarItems();
        } catch (IllegalStateException e) {
            config = previous;
            throw e;
        }
        loadAmmoGuiConfig();
    }

    /**
     * If loadConfig throws, the exception leaves reload before incrementConfigGeneration, so that
     * call only follows a load that passed validation.
     */
    public void reload() {
        loadConfig();
        plugin.getGhastManager().incrementConfigGeneration();
    }

    /**
     * Clearing first makes repeated reloads replace the list instead of appending to it. Entries
     * are trimmed and upper-cased before Material.valueOf, so " tnt " becomes TNT; blank or null
     * entries are skipped, and unknown names are only logged.
     */
    private void loadAmmoGuiConfig() {
        allowedAmmoItems.clear();
        allowAllAmmoItems = config.getBoolean("ammo-gui.allow-all-items", false);

        List<String> items = config.getStringList("ammo-gui.allowed-items");
        for (String itemStr : items) {
            String trimmed = (itemStr == null) ? "" : itemStr.trim();
            if (trimmed.isEmpty()) continue;
            try {
                allowedAmmoItems.add(Material.valueOf(trimmed.toUpperCase()));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid material in ammo-gui.allowed-items: '" + itemStr + "'");
            }
        }

        // This fallback also fires when every listed entry was invalid: a list holding only "foo"
        // ends up as TNT and FIRE_CHARGE. With allow-all-items true the list may stay empty, since
        // isAmmoItemAllowed never reads it then.
        if (allowedAmmoItems.isEmpty() && !allowAllAmmoItems) {
            allowedAmmoItems.add(Material.TNT);
            allowedAmmoItems.add(Material.FIRE_CHARGE);
            plugin.getLogger().info("ammo-gui.allowed-items was empty. Defaulting to TNT and FIRE_CHARGE.");
        }
    }

    // Ammo GUI item filter
    public boolean isAmmoItemAllowed(Material material) {
        if (allowAllAmmoItems) return true;
        return allowedAmmoItems.contains(material);
    }

    public boolean allowAllAmmoItems() {
        return allowAllAmmoItems;
    }

    /**
     * Returns a new list, so callers can change the result without altering the filter.
     */
    public List<Material> getAllowedAmmoItems() {
        return new ArrayList<>(allowedAmmoItems);
    }

    // Validate base war item slots for duplicates
    private void validateWarItems() {
        Map<String, Integer> itemSlots = new HashMap<>();
        itemSlots.put("circle", getWarItemSlot("circle"));
        itemSlots.put("cluster", getWarItemSlot("cluster"));
        itemSlots.put("fireball", getWarItemSlot("fireball"));
        itemSlots.put("single-tnt", getWarItemSlot("single-tnt"));

        Set<Integer> seen = new HashSet<>();
        for (Map.Entry<String, Integer> entry : itemSlots.entrySet()) {
            if (!seen.add(entry.getValue())) {
                throw new IllegalStateException("[DUPLICATE] war-items." + entry.getKey()
                        + " shares slot " + entry.getValue() + ". Fix the duplicate slots in config.yml");
            }
        }
    }

    // Pilot-only controls
    public boolean isPilotOnly() {
        return config.getBoolean("bomber-restrictions.pilot-only", false);
    }

    public boolean isPilotOnlyMessageEnabled() {
        return config.getBoolean("bomber-restrictions.message.enabled", true);
    }

    public String getPilotOnlyMessage() {
        return config.getString("bomber-restrictions.message.text",
                "&cOnly the pilot can drop bombs.");
    }

    /**
     * Unlike sendMessage, this sends the parsed Component directly instead of a serialized legacy
     * string; it uses the same default prefix as buildMessage.
     */
    public void sendPilotOnlyMessage(Player player) {
        if (!this.isPilotOnlyMessageEnabled()) {
            return;
        }
        String prefix = config.getString("messages.prefix.text", "&6[DradaLio] &r");
        String text = this.getPilotOnlyMessage();
        player.sendMessage(parseColor(prefix + text));
    }

    // Vanilla bombing
    public boolean isVanillaBombingEnabled() {
        return config.getBoolean("vanilla-bombing.enabled", false);
    }

    public long getVanillaCooldownTicks() {
        return config.getLong("vanilla-bombing.cooldown-ticks", 20);
    }

    public boolean isVanillaAllowTnt() {
        return config.getBoolean("vanilla-bombing.allow-tnt", true);
    }

    public boolean isVanillaAllowFireCharge() {
        return config.getBoolean("vanilla-bombing.allow-fire-charge", true);
    }

    public int getVanillaTntFuseTicks() {
        return config.getInt("vanilla-bombing.tnt-fuse-ticks", 40);
    }

    // Happy Ghast settings
    public double getHappyGhastSize() {
        return config.getDouble("happy-ghast.size", 1.0);
    }

    public double getHappyGhastSpeedMultiplier() {
        return config.getDouble("happy-ghast.speed", 1.0);
    }

    /**
     * Accepts only multiples of 9 from 9 to 54. For example, 27 is returned as is, while 30 or 0
     * log a warning on every call and yield 9.
     */
    public int getHappyGhastAmmoSlots() {
        int slots = config.getInt("happy-ghast.ammo-slots", 9);
        if (slots >= 9 && slots <= 54 && slots % 9 == 0) {
            return slots;
        }
        plugin.getLogger().warning("happy-ghast.ammo-slots is invalid (" + slots
                + "). Using 9. Valid values: 9, 18, 27, 36, 45, 54");
        return 9;
    }

    public double getHappyGhastMaxHealth() {
        return config.getDouble("happy-ghast.max-health", 10.0);
    }

    public double getHappyGhastArmor() {
        return config.getDouble("happy-ghast.armor", 0.0);
    }

    public double getHappyGhastFollowRange() {
        return config.getDouble("happy-ghast.follow-range", 32);
    }

    public boolean isHappyGhastNoDespawn() {
        return config.getBoolean("happy-ghast.no-despawn", true);
    }

    public boolean isHappyGhastInvulnerable() {
        return config.getBoolean("happy-ghast.invulnerable", false);
    }

    public boolean isHappyGhastSilent() {
        return config.getBoolean("happy-ghast.silent", false);
    }

    public boolean isHappyGhastGlowing() {
        return config.getBoolean("happy-ghast.glowing", false);
    }

    public boolean canHappyGhastBreed() {
        return config.getBoolean("happy-ghast.can-breed", true);
    }

    // Regular ghast settings
    public boolean isRegularGhastEnabled() {
        return config.getBoolean("regular-ghast.enabled", false);
    }

    public double getRegularGhastSize() {
        return config.getDouble("regular-ghast.size", 1.0);
    }

    public double getRegularGhastSpeedMultiplier() {
        return config.getDouble("regular-ghast.speed", 1.0);
    }

    public double getRegularGhastMaxHealth() {
        return config.getDouble("regular-ghast.max-health", 10.0);
    }

    public double getRegularGhastArmor() {
        return config.getDouble("regular-ghast.armor", 0.0);
    }

    public double getRegularGhastFollowRange() {
        return config.getDouble("regular-ghast.follow-range", 100);
    }

    public boolean isRegularGhastNoDespawn() {
        return config.getBoolean("regular-ghast.no-despawn", false);
    }

    public boolean isRegularGhastInvulnerable() {
        return config.getBoolean("regular-ghast.invulnerable", false);
    }

    public boolean isRegularGhastSilent() {
        return config.getBoolean("regular-ghast.silent", false);
    }

    public boolean isRegularGhastGlowing() {
        return config.getBoolean("regular-ghast.glowing", false);
    }

    // Base bomb settings
    public boolean isCircleEnabled() {
        return config.getBoolean("bombs.circle.enabled", true);
    }

    public boolean isClusterEnabled() {
        return config.getBoolean("bombs.cluster.enabled", true);
    }

    public boolean isFireballEnabled() {
        return config.getBoolean("bombs.fireball.enabled", true);
    }

    public boolean isSingleTntEnabled() {
        return config.getBoolean("bombs.single-tnt.enabled", true);
    }

    public int getCircleTntCost() {
        return config.getInt("bombs.circle.tnt-cost", 8);
    }

    public double getCircleRadius() {
        return config.getDouble("bombs.circle.radius", 6.0);
    }

    public int getCircleCount() {
        return config.getInt("bombs.circle.count", 8);
    }

    public int getCircleFuseTicks() {
        return config.getInt("bombs.circle.fuse-ticks", 40);
    }

    public long getCircleCooldownTicks() {
        return config.getLong("bombs.circle.cooldown-ticks", 100);
    }

    public int getClusterTntCost() {
        return config.getInt("bombs.cluster.tnt-cost", 10);
    }

    public int getClusterCount() {
        return config.getInt("bombs.cluster.count", 10);
    }

    public double getClusterSpread() {
        return config.getDouble("bombs.cluster.spread", 8.0);
    }

    public int getClusterFuseMin() {
        return config.getInt("bombs.cluster.fuse-ticks-min", 30);
    }

    public int getClusterFuseMax() {
        return config.getInt("bombs.cluster.fuse-ticks-max", 60);
    }

    public long getClusterCooldownTicks() {
        return config.getLong("bombs.cluster.cooldown-ticks", 200);
    }

    public int getFireballChargeCost() {
        return config.getInt("bombs.fireball.charge-cost", 1);
    }

    public float getFireballYield() {
        return (float) config.getDouble("bombs.fireball.yield", 1.0);
    }

    public boolean isFireballIncendiary() {
        return config.getBoolean("bombs.fireball.incendiary", true);
    }

    public long getFireballCooldownTicks() {
        return config.getLong("bombs.fireball.cooldown-ticks", 20);
    }

    public int getSingleTntCost() {
        return config.getInt("bombs.single-tnt.tnt-cost", 1);
    }

    public int getSingleTntFuseTicks() {
        return config.getInt("bombs.single-tnt.fuse-ticks", 40);
    }

    public long getSingleTntCooldownTicks() {
        return config.getLong("bombs.single-tnt.cooldown-ticks", 20);
    }

    // War item settings
    public int getWarItemSlot(String type) {
        int slot = config.getInt("war-items." + type + ".slot", 0);
        if (slot < 0 || slot > 8) {
            plugin.getLogger().warning("war-items." + type + ".slot = " + slot + " is out of range (0-8). Using 0.");
            return 0;
        }
        return slot;
    }

    /**
     * Names match case-insensitively through upper-casing, so "diamond_sword" gives DIAMOND_SWORD.
     * An unknown name logs a warning and falls back to STONE.
     */
    public Material getWarItemMaterial(String type) {
        String mat = config.getString("war-items." + type + ".material", "STONE");
        try {
            return Material.valueOf(mat.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material for war-items." + type + ": " + mat);
            return Material.STONE;
        }
    }

    public String getWarItemName(String type) {
        return config.getString("war-items." + type + ".name", "&cItem");
    }

    public List<String> getWarItemLore(String type) {
        return config.getStringList("war-items." + type + ".lore");
    }

    // GUI titles
    public Component getGuiTitle(String key) {
        String raw = config.getString("gui-titles." + key, "Menu");
        return parseColor(raw);
    }

    // Messages
    public void sendMessage(CommandSender sender, String path) {
        if (!this.isMessageEnabled(path)) {
            return;
        }
        String msg = buildMessage(path);
        if (msg != null && !msg.isEmpty()) {
            sender.sendMessage(msg);
        }
    }

    /**
     * The cast selects the CommandSender overload; without it, this call would resolve to itself
     * and recurse.
     */
    public void sendMessage(Player player, String path) {
        sendMessage((CommandSender) player, path);
    }

    public boolean isMessageEnabled(String path) {
        return config.getBoolean("messages." + path + ".enabled", true);
    }

    public String getRawMessageText(String path) {
        return config.getString("messages." + path + ".text", "");
    }

    /**
     * The prefix is joined to the text before colour parsing, so codes left open in the prefix can
     * carry into the text.
     */
    private String buildMessage(String path) {
        if (!this.isMessageEnabled(path)) {
            return null;
        }
        String prefix = config.getString("messages.prefix.text", "&6[DradaLio] &r");
        String text = this.getRawMessageText(path);
        if (text != null && !text.isEmpty()) {
            // The result is serialized to section-sign legacy text, so callers get a plain String
            // rather than a Component. Hex colours are kept in the §x§R§R§G§G§B§B form.
            return LegacyComponentSerializer.builder().character(LegacyComponentSerializer.SECTION_CHAR)
                    .hexColors().useUnusualXRepeatedCharacterHexFormat().build().serialize(
                    parseColor(prefix + text)
            );
        }
        return null;
    }

    // Basic replacement
    public String getMessage(String path, String... replacements) {
        String msg = this.buildMessage(path);
        if (msg == null) {
            return null;
        }
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                msg = msg.replace(replacements[i], replacements[i + 1]);
            }
        }
        return msg;
    }

    public String getMessage(String path) {
        return this.buildMessage(path);
    }

    // Color parsing
    public static Component parseColor(String text) {
        if (text == null || text.isEmpty()) return Component.empty();

        // Any '<' sends the text to MiniMessage first, with its ampersand codes turned into tags,
        // e.g. "&6[DradaLio] &r<red>Hi". If deserialization throws, the same text is parsed as
        // ampersand legacy.
        if (text.contains("<")) {
            try {
                // For example, "&#FF0000" becomes "<#FF0000>" and "&C" becomes "<red>". The
                // lower-casing matters because the pattern matches case-insensitively while
                // AMPERSAND_CODES holds only lower case.
                return MiniMessage.miniMessage().deserialize(AMPERSAND_CODE.matcher(text).replaceAll(code -> "<"
                        + (code.group(1).startsWith("#") ? code.group(1)
                        : AMPERSAND_TAGS[AMPERSAND_CODES.indexOf(code.group(1).toLowerCase())]) + ">"));
            } catch (Exception ignored) {
                // Fall back to legacy parsing
            }
        }

        // An ampersand is added before bare hex colours, so "#00FF00Go" becomes "&#00FF00Go"; text
        // already written as "&#00FF00" is left as it is.
        String legacyText = text.replaceAll("(?<!&)#([0-9A-Fa-f]{6})", "&#$1");
        return LegacyComponentSerializer.legacyAmpersand().deserialize(legacyText);
    }
}

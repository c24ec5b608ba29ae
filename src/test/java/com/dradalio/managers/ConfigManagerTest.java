/*
 * Checks how ConfigManager reads config.yml once the plugin is enabled. Covered are the ammo
 * whitelist and its fallback, invalid settings replaced by defaults, message prefixing,
 * placeholders and disabling, and colour parsing of MiniMessage tags, ampersand codes and hex.
 */
package com.dradalio.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalio.PluginTestBase;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class ConfigManagerTest extends PluginTestBase {

    @Test
    void ammoWhitelistTrimsAndUpperCasesNamesAndSkipsBadOnes() throws Exception {
        // " fire_charge " is trimmed and upper-cased to FIRE_CHARGE, and "bogus" is logged and
        // skipped. The blank entry adds nothing, so TNT is not allowed.
        ConfigManager config = enable("ammo-gui.allowed-items", List.of(" fire_charge ", "bogus", " ")).getConfigManager();
        assertEquals(List.of(Material.FIRE_CHARGE), config.getAllowedAmmoItems());
        assertFalse(config.isAmmoItemAllowed(Material.TNT));
        assertTrue(log.contains("Invalid material in ammo-gui.allowed-items: 'bogus'"));
    }

    @Test
    void ammoWhitelistFallsBackToTntAndFireChargeUnlessAllItemsAreAllowed() throws Exception {
        // When no valid entry is left, the list falls back to TNT and FIRE_CHARGE.
        ConfigManager config = enable("ammo-gui.allowed-items", List.of("bogus")).getConfigManager();
        assertEquals(List.of(Material.TNT, Material.FIRE_CHARGE), config.getAllowedAmmoItems());
        configure("ammo-gui.allow-all-items", true);
        config.reload();
        assertTrue(config.allowAllAmmoItems());
        // With allow-all on, the list is empty and isAmmoItemAllowed accepts any material, such as
        // DIAMOND.
        assertTrue(config.getAllowedAmmoItems().isEmpty());
        assertTrue(config.isAmmoItemAllowed(Material.DIAMOND));
    }

    @Test
    void settingsAreReadWithOutOfRangeValuesReplaced() throws Exception {
        // Single-tnt slot 12 comes back as 0, material "nope" as STONE, and 30 ammo slots as 9.
        // The circle cost of 3 is kept, and keys the test leaves alone, such as fireball slot 2
        // and cluster GUNPOWDER, keep their bundled values.
        ConfigManager config = enable("war-items.circle.slot", 5, "war-items.single-tnt.slot", 12, "war-items.single-tnt.material", "nope",
                "happy-ghast.ammo-slots", 30, "bombs.circle.tnt-cost", 3).getConfigManager();
        assertEquals(0, config.getWarItemSlot("single-tnt"));
        assertEquals(2, config.getWarItemSlot("fireball"));
        assertEquals(Material.STONE, config.getWarItemMaterial("single-tnt"));
        assertEquals(Material.GUNPOWDER, config.getWarItemMaterial("cluster"));
        assertEquals("&eFireball", config.getWarItemName("fireball"));
        assertEquals(List.of("&7Launches a fireball."), config.getWarItemLore("fireball"));
        assertEquals(9, config.getHappyGhastAmmoSlots());
        assertEquals(3, config.getCircleTntCost());
        assertFalse(config.isVanillaBombingEnabled());
        assertEquals(MiniMessage.miniMessage().deserialize("<dark_gray>Ghast Ammo"), config.getGuiTitle("ammo"));
    }

    @Test
    void messagesArePrefixedAndFilledInAndDisabledOrEmptyOnesSendNothing() throws Exception {
        ConfigManager config = enable("messages.insufficient-ammo.text", "&cNeed {amount} {item}", "messages.hex.text", "#FF8800Hi",
                "messages.bomb-cooldown.enabled", false, "bomber-restrictions.message.enabled", false).getConfigManager();
        Player player = player("Alex");
        // Of these four sends, only insufficient-ammo reaches the player. The disabled cooldown
        // message, the not-configured message and the disabled pilot-only message send nothing.
        config.sendMessage(player, "insufficient-ammo");
        config.sendMessage(player, "bomb-cooldown");
        config.sendMessage(player, "not-configured");
        config.sendPilotOnlyMessage(player);
        assertEquals(List.of("§6[DradaLio] §cNeed {amount} {item}"), player.getMessages());
        // getMessage takes placeholder, value pairs. The unpaired "{x}" at the end is ignored,
        // while sendMessage above leaves the placeholders unfilled.
        assertEquals("§6[DradaLio] §cNeed 3 TNT", config.getMessage("insufficient-ammo", "{amount}", "3", "{item}", "TNT", "{x}"));
        assertNull(config.getMessage("bomb-cooldown"));
        // Bare hex #FF8800 comes out as the §x§f§f§8§8§0§0 colour sequence after the prefix.
        assertEquals("§6[DradaLio] §x§f§f§8§8§0§0Hi", config.getMessage("hex"));

        configure("bomber-restrictions.message.enabled", true);
        config.reload();
        config.sendPilotOnlyMessage(player);
        // Once the pilot-only message is enabled, it arrives as the second message and equals the
        // prefix and text parsed as one component.
        assertEquals(ConfigManager.parseColor("&6[DradaLio] &r&cOnly the pilot can drop bombs."), player.getMessages().get(1));
    }

    @Test
    void colorsAreParsedFromMiniMessageAmpersandCodesAndBareHex() {
        assertEquals("<red>Hi", MiniMessage.miniMessage().serialize(ConfigManager.parseColor("<red>Hi")));
        assertEquals("<red>Hi", MiniMessage.miniMessage().serialize(ConfigManager.parseColor("&cHi")));
        assertEquals("<#FF8800>Hi", MiniMessage.miniMessage().serialize(ConfigManager.parseColor("#FF8800Hi")));
        assertEquals("<#FF8800>Hi", MiniMessage.miniMessage().serialize(ConfigManager.parseColor("&#FF8800Hi")));
        assertEquals(MiniMessage.miniMessage().deserialize("<gold>[DradaLio] <reset><red>Hi <#FF8800>now"),
                ConfigManager.parseColor("&6[DradaLio] &r<red>Hi &#FF8800now"));
        // A null string gives an empty component.
        assertEquals(Component.empty(), ConfigManager.parseColor(null));
    }
}

package org.pribenix.autoItemCompressor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test loads the plug-in through the stand-in server, in a folder of its own, with Alex online
class AutoItemCompressorTest {
    /**
     * The rule's id is read back from the persistent data of the rule's menu item under this key,
     * which is how createRule learns the id.
     */
    private static final NamespacedKey RULE_ID = new NamespacedKey("autoitemcompressor", "rule_id");

    /**
     * JUnit makes a new empty folder for each test. It serves as the server root, so data files
     * resolve under plugins/AutoItemCompressor inside it.
     */
    @TempDir
    File folder;
    /**
     * One stream collects all server text for the whole test, across restarts too. Asserts can
     * therefore match messages printed before a restart, and counting matches checks that a
     * message appeared only once.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    private StandInPlayer alex;

    @BeforeEach
    void start() throws Exception {
        // Autoflush is on and the charset matches the one output() decodes with, so text is
        // readable as soon as it is printed.
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.enable();
        alex = server.join("Alex");
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.perform(line);
        }
    }

    private String output() {
        return output.toString(StandardCharsets.UTF_8);
    }

    private Path dataFile(String name) {
        return folder.toPath().resolve("plugins/AutoItemCompressor/" + name);
    }

    private Inventory view() {
        return alex.getOpenView().getTopInventory();
    }

    private String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    /**
     * Sums the amounts of every non-null stack of the type across Alex's contents; for example,
     * stacks of 64 and 7 give 71.
     */
    private int count(Material type) {
        return Arrays.stream(alex.getInventory().getContents()).filter(item -> item != null && item.getType() == type)
                .mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * Empties only Alex's slots 0 to 35, not any slot after them.
     */
    private void clear() {
        for (int slot = 0; slot < 36; slot++) {
            alex.getInventory().setItem(slot, null);
        }
    }

    // Makes a rule in the editor from the items in Alex's slots 0 (input) and 1 (output); returns its id
    private String createRule(String... editorClicks) {
        // When the caller has already placed its own input in slot 0, the default diamond and
        // diamond block are not given.
        if (alex.getInventory().getItem(0) == null) {
            run("give Alex DIAMOND 1", "give Alex DIAMOND_BLOCK 1");
        }
        // Raw clicks 36 and 37 pick up Alex's slots 0 and 1, and 11 and 20 put them down in the
        // editor's input and output slots.
        run("cmd Alex compress create", "click Alex 36", "click Alex 11", "click Alex 37", "click Alex 20");
        for (String slot : editorClicks) {
            run("click Alex " + slot);
        }
        // Slot 31 saves, and the extra tick lets the menu reopen. Reading slot 0 then relies on
        // the new rule being listed first, which holds because no test calls createRule more than
        // once.
        run("click Alex 31", "tick");
        String id = view().getItem(0).getItemMeta().getPersistentDataContainer().get(RULE_ID, PersistentDataType.STRING);
        // Closing leaves later commands starting with no view open.
        run("close Alex");
        return id;
    }

    /**
     * Stops the server, then builds a new one on the same folder and stream and rejoins Alex, so
     * only what the plug-in saved to disk survives.
     */
    private void restart() throws Exception {
        run("stop");
        start();
    }

    @Test
    void enableCopiesResourcesOnceAndLoadsPlayersAlreadyOnline() throws Exception {
        assertTrue(Files.exists(dataFile("config.yml")) && Files.exists(dataFile("rules.yml")));
        assertTrue(output().contains("[INFO] [AutoItemCompressor] AutoItemCompressor has been enabled!"));
        createRule();
        run("stop");
        // The file is overwritten while the server is down. The later equality check then shows
        // that the second enable does not copy config.yml over an existing file.
        Files.writeString(dataFile("config.yml"), "# mine\n");

        // Alex joins before enable here, unlike in start(), so the rule must reach a player who
        // was already online when the plug-in loaded.
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        alex = server.join("Alex");
        server.enable();
        clear();
        run("give Alex DIAMOND 9", "tick 20");

        assertEquals(1, count(Material.DIAMOND_BLOCK));
        assertEquals("# mine\n", Files.readString(dataFile("config.yml")));
    }

    @Test
    void joinReadsRulesAndCompressesEveryTwentyTicks() throws Exception {
        createRule();
        restart();

        // After 19 ticks the 9 diamonds are untouched, and the 20th tick turns them into 1 block.
        // The second round shows that the task repeats every 20 ticks.
        run("give Alex DIAMOND 9", "tick 19");
        assertEquals(9, count(Material.DIAMOND));
        run("tick");
        assertEquals(1, count(Material.DIAMOND_BLOCK));
        run("give Alex DIAMOND 9", "tick 19");
        assertEquals(9, count(Material.DIAMOND));
        run("tick");
        assertEquals(2, count(Material.DIAMOND_BLOCK));
    }

    @Test
    void taskCompressesWholeInventoryIntoStacksAndSaysSoOnce() {
        createRule();
        clear();
        // Ten stacks of 64 in slots 0, 3, up to 27 make 640 diamonds. At 9 per block that gives 71
        // blocks using 639 diamonds, leaving the 1 diamond asserted below.
        for (int slot = 0; slot < 10; slot++) {
            alex.getInventory().setItem(slot * 3, new ItemStack(Material.DIAMOND, 64));
        }

        run("tick 20");
        assertEquals(1, count(Material.DIAMOND));
        assertEquals(71, count(Material.DIAMOND_BLOCK));
        assertTrue(Arrays.stream(alex.getInventory().getContents()).allMatch(item -> item == null || item.getAmount() <= 64));

        // The 8 new diamonds plus the 1 left over make 9, which gives the 72nd block. The
        // action-bar text is still expected exactly once across both compressions, and splitting
        // with limit -1 keeps a trailing empty piece so the piece count minus one equals the match
        // count.
        run("give Alex DIAMOND 8", "tick 20");
        assertEquals(72, count(Material.DIAMOND_BLOCK));
        assertEquals(1, output().split("\\[Alex action bar] Items compressed!", -1).length - 1);
    }

    @Test
    void preserveNbtCopiesInputMetaOnlyWhenOn() {
        // A key in the plug-in's own namespace is expected to be dropped from the copied meta,
        // while the three keys of the other namespace are kept.
        NamespacedKey own = new NamespacedKey("autoitemcompressor", "input_item");
        ItemStack input = new ItemStack(Material.DIAMOND);
        ItemMeta meta = input.getItemMeta();
        meta.setDisplayName("Shiny");
        meta.setLore(List.of("polished"));
        meta.addEnchant(Enchantment.SHARPNESS, 2, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.setCustomModelData(7);
        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(new NamespacedKey("other", "text"), PersistentDataType.STRING, "a");
        data.set(new NamespacedKey("other", "number"), PersistentDataType.INTEGER, 3);
        data.set(new NamespacedKey("other", "ratio"), PersistentDataType.DOUBLE, 0.5);
        data.set(own, PersistentDataType.STRING, "x");
        input.setItemMeta(meta);
        alex.getInventory().setItem(0, input);
        alex.getInventory().setItem(1, new ItemStack(Material.DIAMOND_BLOCK));
        // Slot 0 already holds the decorated diamond, so createRule skips its gives and the rule's
        // input carries this meta.
        String id = createRule();
        clear();
        // A clone keeps the meta, so nine of the same item match the rule, and all nine are used
        // up, leaving the block in slot 0.
        ItemStack nine = input.clone();
        nine.setAmount(9);
        alex.getInventory().setItem(0, nine);

        run("tick 20");
        ItemMeta copied = alex.getInventory().getItem(0).getItemMeta();
        assertEquals("Shiny", copied.getDisplayName());
        assertEquals(List.of("polished"), copied.getLore());
        assertEquals(Map.of(Enchantment.SHARPNESS, 2), copied.getEnchants());
        assertEquals(meta.getItemFlags(), copied.getItemFlags());
        assertEquals(7, copied.getCustomModelData());
        PersistentDataContainer copiedData = copied.getPersistentDataContainer();
        assertEquals(0.5, copiedData.get(new NamespacedKey("other", "ratio"), PersistentDataType.DOUBLE));
        assertEquals(3, copiedData.get(new NamespacedKey("other", "number"), PersistentDataType.INTEGER));
        // Three keys remain: text, number and ratio.
        assertEquals(3, copiedData.getKeys().size());
        assertFalse(copiedData.has(own, PersistentDataType.STRING));

        // Slot 16 toggles Preserve NBT off and 31 saves, so the next block comes out with no meta
        // at all.
        run("cmd Alex compress edit " + id, "click Alex 16", "click Alex 31");
        clear();
        alex.getInventory().setItem(0, nine);
        run("tick 20");
        assertFalse(alex.getInventory().getItem(0).hasItemMeta());
    }

    @Test
    void menuListsRulesWithButtonsAndCancelsClicks() {
        createRule();
        clear();
        // Dirt is given so that a cancelled click can be seen to leave Alex's own items in place.
        run("give Alex DIRT 1", "cmd Alex compress");

        assertEquals(ChatColor.DARK_GREEN + "Item Compression Rules", alex.getOpenView().getTitle());
        assertEquals(27, view().getSize());
        assertEquals("DIAMOND \u279c DIAMOND_BLOCK", name(view().getItem(0)));
        assertEquals(List.of("Input: 9x Diamond", "Output: 1x Diamond Block", "Preserve NBT: Yes", "",
                "Left-click to edit", "Right-click to delete"),
                view().getItem(0).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList());
        assertEquals("Create New Rule", name(view().getItem(22)));
        assertEquals("Close", name(view().getItem(26)));

        // Raw slot 27 is past the 27-slot menu, so this click lands in Alex's own inventory. The
        // empty cursor and unchanged dirt count show the click was cancelled.
        run("click Alex 27");
        assertNull(alex.getCursor());
        assertEquals(1, count(Material.DIRT));
    }

    @Test
    void menuClicksEditCloseDeleteAndCreate() {
        createRule();

        // A left click on a rule opens the editor filled with that rule, slot 26 closes the menu,
        // and a right click deletes the rule and leaves slot 0 empty.
        run("cmd Alex compress", "click Alex 0");
        assertEquals(ChatColor.DARK_BLUE + "Compression Rule Editor", alex.getOpenView().getTitle());
        assertEquals(Material.DIAMOND, view().getItem(11).getType());
        run("cmd Alex compress", "click Alex 26");
        assertNull(alex.getOpenView());

        run("cmd Alex compress", "click Alex 0 right");
        assertTrue(output().contains("[Alex] Compression rule deleted successfully!"));
        assertNull(view().getItem(0));
        run("click Alex 13");
        assertEquals(ChatColor.DARK_BLUE + "Compression Rule Editor", alex.getOpenView().getTitle());
    }

    @Test
    void editorSavesRuleFromOwnItemsOnlyWithBoth() throws Exception {
        // Saving an empty editor is refused with a message.
        run("give Alex DIAMOND 1", "give Alex DIAMOND_BLOCK 1", "cmd Alex compress create", "click Alex 31");
        assertTrue(output().contains("[Alex] You must set both input and output items."));
        // Input starts at 9: two clicks on 14 add one each and one click on 12 takes one away,
        // giving 10. Output starts at 1 and slot 23 adds one, giving 2, while 16 turns Preserve
        // NBT off.
        run("click Alex 36", "click Alex 11", "click Alex 37", "click Alex 20",
                "click Alex 14", "click Alex 14", "click Alex 12", "click Alex 23", "click Alex 16");
        assertEquals("Input Amount: 10", name(view().getItem(13)));
        assertEquals("Output Amount: 2", name(view().getItem(22)));
        assertEquals(Material.RED_CONCRETE, view().getItem(16).getType());
        assertEquals("Preserve NBT: OFF", name(view().getItem(16)));

        run("click Alex 31");
        assertTrue(output().contains("[Alex] Compression rule saved successfully!"));
        assertNull(alex.getOpenView());
        // After saving, the diamond and block placed in the editor are back with Alex.
        assertEquals(1, count(Material.DIAMOND));
        assertEquals(1, count(Material.DIAMOND_BLOCK));
        String rules = Files.readString(dataFile("rules.yml"));
        assertTrue(rules.contains("inputAmount: 10") && rules.contains("outputAmount: 2") && rules.contains("preserveNBT: false"));
        // The rule menu opens one tick after the save, not at once.
        run("tick");
        assertEquals(ChatColor.DARK_GREEN + "Item Compression Rules", alex.getOpenView().getTitle());
    }

    @Test
    void editAmountsStopAtOne() {
        run("cmd Alex compress create");
        // Input starts at 9, so eight clicks reach 1 and the ninth must hold it there. Slot 21
        // lowers the output, which already starts at 1.
        for (int click = 0; click < 9; click++) {
            run("click Alex 12");
        }
        run("click Alex 21");
        assertEquals("Input Amount: 1", name(view().getItem(13)));
        assertEquals("Output Amount: 1", name(view().getItem(22)));
    }

    @Test
    void editCommandReplacesRuleUnderItsId() throws Exception {
        String id = createRule();

        run("cmd Alex compress edit " + id);
        assertEquals(Material.DIAMOND_BLOCK, view().getItem(20).getType());
        // Slot 14 raises the input to 10 before the save. Exactly one inputItem entry in the file
        // shows that the save replaced the rule under the same id instead of adding one.
        run("click Alex 14", "click Alex 31");
        String rules = Files.readString(dataFile("rules.yml"));
        assertTrue(rules.contains(id) && rules.contains("inputAmount: 10"));
        assertEquals(1, rules.split("inputItem").length - 1);

        // An unknown but well-formed UUID gives "Rule not found.", and text that is not a UUID
        // gives "Invalid rule ID.", printed on consecutive lines.
        run("close Alex", "cmd Alex compress edit " + UUID.randomUUID(), "cmd Alex compress edit nope");
        assertTrue(output().contains("[Alex] Rule not found.\n[Alex] Invalid rule ID."));

        // The rule's items in the editor are shown, never handed out, and the saved rule still takes plain diamonds
        run("cmd Alex compress edit " + id, "click Alex 11", "close Alex");
        assertNull(alex.getCursor());
        assertEquals(1, count(Material.DIAMOND));
        assertEquals(1, count(Material.DIAMOND_BLOCK));
        run("give Alex DIAMOND 9", "tick 20");
        // Two blocks: the one handed back by createRule plus the one made from the new 9 diamonds.
        assertEquals(2, count(Material.DIAMOND_BLOCK));
    }

    @Test
    void deleteCommandRemovesAndSavesRule() throws Exception {
        String id = createRule();

        run("cmd Alex compress delete " + id);
        assertTrue(output().contains("[Alex] Compression rule deleted successfully!"));
        assertFalse(Files.readString(dataFile("rules.yml")).contains(id));
        // Deleting the same id again finds nothing, and a malformed id is rejected.
        run("cmd Alex compress delete " + id, "cmd Alex compress delete nope");
        assertTrue(output().contains("[Alex] Rule not found.\n[Alex] Invalid rule ID."));
    }

    @Test
    void otherArgumentsShowUsage() {
        // edit with no id falls through to the usage text.
        run("cmd Alex compress edit");

        assertTrue(output().contains("[Alex] ==== AutoItemCompressor Commands ====\n"
                + "[Alex] /compress - Open compression menu\n"
                + "[Alex] /compress create - Create a new compression rule\n"
                + "[Alex] /compress edit <id> - Edit a compression rule\n"
                + "[Alex] /compress delete <id> - Delete a compression rule\n"));
    }

    @Test
    void consoleIsRefused() {
        // The console sender is refused, and no view opens for Alex.
        run("cmd console compress create");

        assertTrue(output().contains("This command can only be used by players."));
        assertNull(alex.getOpenView());
    }

    @Test
    void stopCancelsTasksAndSavesRulesThatComeBack() throws Exception {
        createRule();
        clear();
        // The stop comes before the ticks, so the cancelled task leaves all 9 diamonds.
        run("give Alex DIAMOND 9", "stop", "tick 20");
        assertEquals(9, count(Material.DIAMOND));
        assertTrue(output().contains("AutoItemCompressor has been disabled!"));
        String saved = Files.readString(dataFile("rules.yml"));
        // The 11 skipped characters are the length of "inputItem: ". The rest of that line is the
        // encoded item, which must decode back to a diamond.
        String base64 = saved.substring(saved.indexOf("inputItem: ") + 11).lines().findFirst().orElseThrow();
        assertEquals(Material.DIAMOND, AutoItemCompressor.ItemSerializer.deserializeItemStack(base64).getType());

        // A start and stop that nobody joins keeps the saved rules
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        // This server is enabled and stopped with no player online. The rule must still compress
        // afterwards, so this save must not have emptied rules.yml.
        server.enable();
        run("stop");
        start();
        run("give Alex DIAMOND 9", "tick 20");
        assertEquals(1, count(Material.DIAMOND_BLOCK));
    }

    @Test
    void nothingCompressedBelowInputAmount() {
        createRule();
        clear();

        // 8 is below the rule's input amount of 9, so neither items nor a message appear.
        run("give Alex DIAMOND 8", "tick 20");
        assertEquals(8, count(Material.DIAMOND));
        assertFalse(output().contains("Items compressed!"));
    }

    @Test
    void overflowIsDroppedWhenInventoryIsFull() {
        createRule();
        clear();

        // The 2240 dirt is 35 stacks of 64, so with the diamonds all 36 slots are full. The 64
        // diamonds make 7 blocks with 1 left over, that slot stays taken, and the blocks are
        // dropped as one stack, printed as amount x type.
        run("give Alex DIAMOND 64", "give Alex DIRT 2240", "tick 20");
        assertEquals(1, count(Material.DIAMOND));
        assertTrue(output().contains("[Alex] dropped 7 x DIAMOND_BLOCK"));
    }

    @Test
    void taskEndsWhenPlayerGoesOffline() {
        createRule();
        clear();

        // Alex quits before the 20th tick, so the task ends without touching the diamonds.
        run("give Alex DIAMOND 9", "quit Alex", "tick 20");
        assertEquals(9, count(Material.DIAMOND));
    }

    @Test
    void closingEditorGivesPlacedItemsBack() {
        // Closing without saving hands both placed items back, and no save message is printed.
        run("give Alex DIAMOND 1", "give Alex DIAMOND_BLOCK 1", "cmd Alex compress create",
                "click Alex 36", "click Alex 11", "click Alex 37", "click Alex 20", "close Alex");

        assertEquals(1, count(Material.DIAMOND));
        assertEquals(1, count(Material.DIAMOND_BLOCK));
        assertFalse(output().contains("saved"));
    }

    @Test
    void editorDragsOnlyIntoInputAndOutputSlots() {
        // Slot 12 is neither the input nor the output slot, so the whole drag is refused and the
        // cursor keeps both diamonds. Dragging over 11 and 20 splits them one each.
        run("give Alex DIAMOND 2", "cmd Alex compress create", "click Alex 36", "drag Alex 11 12");
        assertNull(view().getItem(11));
        assertEquals(2, alex.getCursor().getAmount());

        run("drag Alex 11 20");
        assertEquals(1, view().getItem(11).getAmount());
        assertEquals(1, view().getItem(20).getAmount());
    }
}

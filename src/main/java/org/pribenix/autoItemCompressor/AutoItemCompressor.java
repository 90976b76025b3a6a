/*
 * Runs per-player automatic item compression: each player has a list of rules that turn a set
 * count of one item into a set count of another, and a repeating task per player applies those
 * rules to the player's inventory every second. Rules are held in memory in playerRules and read
 * from and written to rules.yml, with the items stored as Base64 strings. The /compress command
 * and two chest screens, a rule menu and a rule editor, create, edit and delete rules. Those
 * screens are tracked in openInventories and currentEditors and told apart by their titles, and
 * the click, drag and close handlers pass each input to the menu or the editor. A player's rules
 * must be loaded, on enable or join, before the task or the menu can find them.
 */
package org.pribenix.autoItemCompressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * The plugin object is its own listener and command executor, and onEnable registers it as both,
 * so every handler shares the instance maps below.
 */
public class AutoItemCompressor extends JavaPlugin implements Listener, CommandExecutor {

    // Data structures
    private final Map<UUID, List<CompressionRule>> playerRules = new HashMap<>();
    /**
     * Time of the last compression notice per player, in milliseconds. A player never notified
     * reads as 0, so their first notice passes the cooldown.
     */
    private final Map<UUID, Long> lastCompressionMessage = new HashMap<>();
    /**
     * Holds the one running compression timer per player. startCompressionTask cancels and
     * replaces any earlier timer, so a player never has two.
     */
    private final Map<UUID, BukkitTask> playerTasks = new HashMap<>();

    // GUI-related structures
    private final Map<UUID, Inventory> openInventories = new HashMap<>();
    /**
     * The draft amounts and NBT toggle of the editor a player has open. openRuleEditor sets it,
     * clicks and saveRule read it, and it is dropped when the editor closes.
     */
    private final Map<UUID, CompressionRuleEditor> currentEditors = new HashMap<>();

    // Config
    private File rulesFile;
    /**
     * In-memory form of rules.yml. Every rule write goes through it, and saveRulesConfig flushes
     * it to rulesFile.
     */
    private FileConfiguration rulesConfig;

    // Persistent data keys
    private NamespacedKey inputItemKey;
    private NamespacedKey inputAmountKey;
    private NamespacedKey outputItemKey;
    private NamespacedKey outputAmountKey;
    private NamespacedKey preserveNBTKey;
    /**
     * Tags menu icons and the editor's copies of a rule's items with the rule's UUID string.
     * handleMainMenuClick reads the tag back, and isRuleCopy tests for it.
     */
    private NamespacedKey ruleIdKey;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        // The compress command has to be declared in the plugin description, or getCommand finds
        // nothing to attach the executor to.
        getCommand("compress").setExecutor(this);
        saveDefaultConfig();
        // Loading the rules config here comes before the loop below, because loadPlayerRules reads
        // rulesConfig.
        setupRulesConfig();

        // Initialize namespace keys
        inputItemKey = new NamespacedKey(this, "input_item");
        inputAmountKey = new NamespacedKey(this, "input_amount");
        outputItemKey = new NamespacedKey(this, "output_item");
        outputAmountKey = new NamespacedKey(this, "output_amount");
        preserveNBTKey = new NamespacedKey(this, "preserve_nbt");
        // Keys built from this plugin take its name in lower case as their namespace. copyNBTData
        // compares against that namespace so that this plugin's tags are not copied onto
        // compressed output.
        ruleIdKey = new NamespacedKey(this, "rule_id");

        // Load player rules for all online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Covers players who are already online when the plugin enables; they fire no join
            // event, so they would otherwise get no rules and no timer.
            loadPlayerRules(player.getUniqueId());
            startCompressionTask(player);
        }

        getLogger().info("AutoItemCompressor has been enabled!");
    }

    @Override
    public void onDisable() {
        // Cancel all tasks
        for (BukkitTask task : playerTasks.values()) {
            // Each timer is cancelled so none fires after disable. The rules of every loaded
            // player are then written back through saveAllRules.
            task.cancel();
        }
        playerTasks.clear();

        // Save all rules
        saveAllRules();

        getLogger().info("AutoItemCompressor has been disabled!");
    }

    private void setupRulesConfig() {
        // Rules live in their own rules.yml in the data folder. On first run, the copy bundled in
        // the plugin jar is written out, so that resource has to exist.
        rulesFile = new File(getDataFolder(), "rules.yml");
        if (!rulesFile.exists()) {
            saveResource("rules.yml", false);
        }
        rulesConfig = YamlConfiguration.loadConfiguration(rulesFile);
    }

    private void saveRulesConfig() {
        try {
            // A failed write is logged and not rethrown, so callers carry on with the in-memory
            // rules whatever state the file is in.
            rulesConfig.save(rulesFile);
        } catch (IOException e) {
            getLogger().severe("Could not save rules config: " + e.getMessage());
        }
    }

    /**
     * Replaces the player's list with a fresh one, then fills it from the players.<uuid>.<ruleId>
     * sections. A player with no section ends up with an empty list, so later lookups find a list
     * rather than nothing.
     */
    private void loadPlayerRules(UUID playerUUID) {
        playerRules.put(playerUUID, new ArrayList<>());

        ConfigurationSection playerSection = rulesConfig.getConfigurationSection("players." + playerUUID.toString());
        if (playerSection == null) {
            return;
        }

        for (String ruleId : playerSection.getKeys(false)) {
            ConfigurationSection ruleSection = playerSection.getConfigurationSection(ruleId);
            // A rule key whose value is a plain value rather than a section is skipped.
            if (ruleSection == null) continue;

            String inputItemBase64 = ruleSection.getString("inputItem");
            // A missing string makes deserializeItemStack return null, because the Base64 decode
            // throws on null and that exception is caught. A rule with either item null is skipped
            // below.
            ItemStack inputItem = ItemSerializer.deserializeItemStack(inputItemBase64);

            String outputItemBase64 = ruleSection.getString("outputItem");
            ItemStack outputItem = ItemSerializer.deserializeItemStack(outputItemBase64);

            // Absent amounts fall back to 9 in and 1 out, with NBT kept, which matches the
            // defaults of a new editor draft.
            int inputAmount = ruleSection.getInt("inputAmount", 9);
            int outputAmount = ruleSection.getInt("outputAmount", 1);
            boolean preserveNBT = ruleSection.getBoolean("preserveNBT", true);

            if (inputItem != null && outputItem != null) {
                // Each section key is the rule's UUID string, as saveAllRules and savePlayerRules
                // wrote it.
                CompressionRule rule = new CompressionRule(
                        UUID.fromString(ruleId),
                        inputItem,
                        inputAmount,
                        outputItem,
                        outputAmount,
                        preserveNBT
                );

                playerRules.get(playerUUID).add(rule);
            }
        }
    }

    /**
     * Writes every player present in playerRules, including players who are no longer online.
     */
    private void saveAllRules() {
        // Save all rules for all players
        for (Map.Entry<UUID, List<CompressionRule>> entry : playerRules.entrySet()) {
            UUID playerUUID = entry.getKey();
            List<CompressionRule> rules = entry.getValue();

            // Clear existing rules of this player; players not loaded keep theirs
            rulesConfig.set("players." + playerUUID.toString(), null);

            // Each rule becomes players.<uuid>.<ruleId>, holding its two items as Base64 strings
            // and its amounts and flag as plain values. This is the layout loadPlayerRules reads
            // back.
            for (CompressionRule rule : rules) {
                String path = "players." + playerUUID.toString() + "." + rule.getId().toString();

                rulesConfig.set(path + ".inputItem", ItemSerializer.serializeItemStack(rule.getInputItem()));
                rulesConfig.set(path + ".outputItem", ItemSerializer.serializeItemStack(rule.getOutputItem()));
                rulesConfig.set(path + ".inputAmount", rule.getInputAmount());
                rulesConfig.set(path + ".outputAmount", rule.getOutputAmount());
                rulesConfig.set(path + ".preserveNBT", rule.isPreserveNBT());
            }
        }

        // The file is written once, after every player's section has been rebuilt.
        saveRulesConfig();
    }

    /**
     * Rebuilds only this player's section, then writes the whole file. It is called after each
     * create, edit and delete, so the file follows memory at once.
     */
    private void savePlayerRules(UUID playerUUID) {
        // Clear existing rules for this player
        rulesConfig.set("players." + playerUUID.toString(), null);

        // Save all rules for this player
        List<CompressionRule> rules = playerRules.getOrDefault(playerUUID, new ArrayList<>());

        // Uses the same layout as saveAllRules. An empty or absent list leaves the player's
        // section removed.
        for (CompressionRule rule : rules) {
            String path = "players." + playerUUID.toString() + "." + rule.getId().toString();

            rulesConfig.set(path + ".inputItem", ItemSerializer.serializeItemStack(rule.getInputItem()));
            rulesConfig.set(path + ".outputItem", ItemSerializer.serializeItemStack(rule.getOutputItem()));
            rulesConfig.set(path + ".inputAmount", rule.getInputAmount());
            rulesConfig.set(path + ".outputAmount", rule.getOutputAmount());
            rulesConfig.set(path + ".preserveNBT", rule.isPreserveNBT());
        }

        saveRulesConfig();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Load player rules if not already loaded
        if (!playerRules.containsKey(playerUUID)) {
            // Rules stay in memory after a player leaves, so a rejoin keeps that list. The list
            // matches the file because every change is saved as it happens.
            loadPlayerRules(playerUUID);
        }

        // Start compression task for this player
        startCompressionTask(player);
    }

    /**
     * Starts a repeating task that runs processCompression for this player every 20 ticks, with
     * the first run 20 ticks after the start.
     */
    private void startCompressionTask(Player player) {
        UUID playerUUID = player.getUniqueId();

        // Cancel existing task if any
        if (playerTasks.containsKey(playerUUID)) {
            // Cancelling the old timer first keeps a rejoin or re-enable from leaving two timers
            // compressing the same inventory.
            playerTasks.get(playerUUID).cancel();
        }

        // Create new task that runs every second
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // The task holds the Player object it was started with. Once that player is
                // offline, the task cancels itself and drops its map entry, and a later join
                // starts a new task.
                if (!player.isOnline()) {
                    this.cancel();
                    playerTasks.remove(playerUUID);
                    return;
                }

                processCompression(player);
            }
        }.runTaskTimer(this, 20L, 20L);  // 20 ticks = 1 second

        playerTasks.put(playerUUID, task);
    }

    /**
     * Runs all of the player's rules on each timer tick, and sends the notice if any rule
     * compressed at least one batch.
     */
    private void processCompression(Player player) {
        UUID playerUUID = player.getUniqueId();
        List<CompressionRule> rules = playerRules.getOrDefault(playerUUID, new ArrayList<>());

        boolean anyCompression = false;

        // Rules run in list order, each counting the inventory as the earlier rules left it, so
        // one rule's output can feed a later rule's input in the same pass.
        for (CompressionRule rule : rules) {
            int compressedCount = compressItems(player, rule);
            if (compressedCount > 0) {
                anyCompression = true;
            }
        }

        if (anyCompression) {
            sendCompressionMessage(player);
        }
    }

    /**
     * Returns how many whole input batches were turned into output; the result is 0 when fewer
     * than inputAmount matching items are held.
     */
    private int compressItems(Player player, CompressionRule rule) {
        ItemStack inputItem = rule.getInputItem();
        int inputAmount = rule.getInputAmount();
        ItemStack outputItem = rule.getOutputItem();
        int outputAmount = rule.getOutputAmount();
        boolean preserveNBT = rule.isPreserveNBT();

        // Count available input items
        int availableCount = 0;
        // Sums matching items across every slot, whatever their stack sizes. A match needs the
        // same type and meta as the rule's stored input, at any amount.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && isSimilarIgnoringAmount(item, inputItem)) {
                availableCount += item.getAmount();
            }
        }

        // Calculate how many times we can compress
        int timesToCompress = availableCount / inputAmount;

        // Example: with inputAmount 9 and 20 matching items held, the division gives 2 batches, so
        // 18 items are taken and 2 stay in the inventory.
        if (timesToCompress <= 0) {
            return 0;
        }

        // Remove used input items
        int remainingToRemove = timesToCompress * inputAmount;
        ItemStack[] invContents = player.getInventory().getContents();

        // Takes the 18 items from matching slots in slot order. Whole stacks that fit are cleared
        // through setItem; the first stack larger than what is left has its amount lowered by the
        // remainder, which ends the loop.
        for (int i = 0; i < invContents.length && remainingToRemove > 0; i++) {
            ItemStack item = invContents[i];
            if (item != null && isSimilarIgnoringAmount(item, inputItem)) {
                if (item.getAmount() <= remainingToRemove) {
                    remainingToRemove -= item.getAmount();
                    player.getInventory().setItem(i, null);
                } else {
                    item.setAmount(item.getAmount() - remainingToRemove);
                    remainingToRemove = 0;
                }
            }
        }

        // Add output items
        ItemStack resultItem = outputItem.clone();
        // The output is a clone, so the rule's stored item is never resized or re-tagged. With
        // outputAmount 1 and 2 batches, the result is one stack of 2.
        resultItem.setAmount(outputAmount * timesToCompress);

        // Apply NBT data if needed
        if (preserveNBT) {
            // Copies the meta of the rule's stored input, not of the items just consumed, onto the
            // output.
            copyNBTData(inputItem, resultItem);
        }

        // Add items to player's inventory
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(resultItem);

        // Drop any leftover items on the ground
        if (!leftover.isEmpty()) {
            // addItem returns whatever did not fit, and those stacks are dropped at the player's
            // location so no output is lost.
            for (ItemStack item : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            }
        }

        return timesToCompress;
    }

    /**
     * Compares clones set to amount 1, so stack size never affects the match and the original
     * stacks are left untouched.
     */
    private boolean isSimilarIgnoringAmount(ItemStack item1, ItemStack item2) {
        // Create clones to modify
        ItemStack copy1 = item1.clone();
        ItemStack copy2 = item2.clone();

        // Set same amount for comparison
        copy1.setAmount(1);
        copy2.setAmount(1);

        return copy1.isSimilar(copy2);
    }

    /**
     * Copies display name, lore, enchantments, item flags, custom model data and some persistent
     * data from source onto target, then writes the meta back. Nothing happens if either item has
     * no meta.
     */
    private void copyNBTData(ItemStack source, ItemStack target) {
        if (!source.hasItemMeta() || source.getItemMeta() == null) {
            return;
        }

        ItemMeta sourceMeta = source.getItemMeta();
        ItemMeta targetMeta = target.getItemMeta();

        if (targetMeta == null) {
            return;
        }

        // Copy display name
        if (sourceMeta.hasDisplayName()) {
            targetMeta.setDisplayName(sourceMeta.getDisplayName());
        }

        // Copy lore
        if (sourceMeta.hasLore()) {
            targetMeta.setLore(sourceMeta.getLore());
        }

        // Copy enchantments
        if (sourceMeta.hasEnchants()) {
            // Enchantments are added with level restrictions ignored, so levels above the normal
            // maximum carry over unchanged.
            sourceMeta.getEnchants().forEach((enchantment, level) -> {
                targetMeta.addEnchant(enchantment, level, true);
            });
        }

        // Copy item flags
        for (ItemFlag flag : sourceMeta.getItemFlags()) {
            targetMeta.addItemFlags(flag);
        }

        // Copy custom model data
        if (sourceMeta.hasCustomModelData()) {
            targetMeta.setCustomModelData(sourceMeta.getCustomModelData());
        }

        // Copy PersistentDataContainer (advanced NBT)
        PersistentDataContainer sourceContainer = sourceMeta.getPersistentDataContainer();
        PersistentDataContainer targetContainer = targetMeta.getPersistentDataContainer();

        // Copy all keys except our plugin's keys
        for (NamespacedKey key : sourceContainer.getKeys()) {
            // Skips keys in this plugin's own namespace, such as the rule_id tag, so tags from the
            // menu and editor never reach compressed items.
            if (!key.getNamespace().equals(getDescription().getName().toLowerCase())) {
                // Only string, integer and double values are copied
                if (sourceContainer.has(key, PersistentDataType.STRING)) {
                    String value = sourceContainer.get(key, PersistentDataType.STRING);
                    targetContainer.set(key, PersistentDataType.STRING, value);
                }
                if (sourceContainer.has(key, PersistentDataType.INTEGER)) {
                    Integer value = sourceContainer.get(key, PersistentDataType.INTEGER);
                    targetContainer.set(key, PersistentDataType.INTEGER, value);
                }
                if (sourceContainer.has(key, PersistentDataType.DOUBLE)) {
                    Double value = sourceContainer.get(key, PersistentDataType.DOUBLE);
                    targetContainer.set(key, PersistentDataType.DOUBLE, value);
                }
            }
        }

        // getItemMeta hands out a copy, so the changes reach the target only through setItemMeta.
        target.setItemMeta(targetMeta);
    }

    /**
     * Shows the notice at most once per 2000 ms per player. Example: with the last notice at
     * 10000, a compression at 11500 is 1500 ms later and shows nothing, while one at 12001 shows
     * the notice and records 12001.
     */
    private void sendCompressionMessage(Player player) {
        // Rate limit messages to avoid spam
        long now = System.currentTimeMillis();
        long lastMessage = lastCompressionMessage.getOrDefault(player.getUniqueId(), 0L);

        if (now - lastMessage > 2000) {  // 2 second cooldown
            player.sendActionBar(ChatColor.GREEN + "Items compressed!");
            lastCompressionMessage.put(player.getUniqueId(), now);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are refused, because every action here opens a screen or works on the
        // sender's own rules.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("compress")) {
            // No arguments opens the menu, and create, edit <id> and delete <id> act. Anything
            // else, including edit or delete without an id, falls through to the help text.
            if (args.length == 0) {
                openCompressionMenu(player);
                return true;
            } else if (args.length >= 1) {
                if (args[0].equalsIgnoreCase("create")) {
                    openRuleEditor(player, null);
                    return true;
                } else if (args[0].equalsIgnoreCase("edit") && args.length >= 2) {
                    try {
                        // UUID.fromString throws IllegalArgumentException on a malformed id, and
                        // the catch turns that into a message.
                        UUID ruleId = UUID.fromString(args[1]);
                        CompressionRule rule = findRuleById(player.getUniqueId(), ruleId);
                        if (rule != null) {
                            openRuleEditor(player, rule);
                        } else {
                            player.sendMessage(ChatColor.RED + "Rule not found.");
                        }
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(ChatColor.RED + "Invalid rule ID.");
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("delete") && args.length >= 2) {
                    try {
                        UUID ruleId = UUID.fromString(args[1]);
                        // deleteRule reports both success and a missing rule itself.
                        deleteRule(player, ruleId);
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(ChatColor.RED + "Invalid rule ID.");
                    }
                    return true;
                }
            }
        }

        player.sendMessage(ChatColor.GOLD + "==== AutoItemCompressor Commands ====");
        player.sendMessage(ChatColor.YELLOW + "/compress " + ChatColor.WHITE + "- Open compression menu");
        player.sendMessage(ChatColor.YELLOW + "/compress create " + ChatColor.WHITE + "- Create a new compression rule");
        player.sendMessage(ChatColor.YELLOW + "/compress edit <id> " + ChatColor.WHITE + "- Edit a compression rule");
        player.sendMessage(ChatColor.YELLOW + "/compress delete <id> " + ChatColor.WHITE + "- Delete a compression rule");
        return true;
    }

    private void openCompressionMenu(Player player) {
        UUID playerUUID = player.getUniqueId();
        List<CompressionRule> rules = playerRules.getOrDefault(playerUUID, new ArrayList<>());

        // Create inventory with enough space for rules and buttons
        int size = Math.min(54, ((rules.size() + 8) / 9 + 2) * 9);
        // The size is one row per 9 rules, rounded up, plus two rows, capped at 54. So 0 rules
        // give 18 slots, 10 rules give 36, and 40 rules would give 63 but are capped to 54.
        Inventory inventory = Bukkit.createInventory(null, size,
                ChatColor.DARK_GREEN + "Item Compression Rules");

        // Add rules
        int slot = 0;
        for (CompressionRule rule : rules) {
            // Rules that reach the button row are not shown
            if (slot >= size - 9) {
                break;
            }
            ItemStack displayItem = createRuleDisplayItem(rule);
            inventory.setItem(slot++, displayItem);
        }

        // Add buttons at the bottom
        int bottomRowStart = size - 9;

        // Create rule button
        ItemStack createButton = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta createMeta = createButton.getItemMeta();
        if (createMeta != null) {
            createMeta.setDisplayName(ChatColor.GREEN + "Create New Rule");
            createMeta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Click to create a new",
                    ChatColor.GRAY + "compression rule"
            ));
            createButton.setItemMeta(createMeta);
        }
        // The create button sits in the middle of the bottom row and the close button at its right
        // end. handleMainMenuClick finds them by these same offsets and materials.
        inventory.setItem(bottomRowStart + 4, createButton);

        // Close button
        ItemStack closeButton = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeButton.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName(ChatColor.RED + "Close");
            closeButton.setItemMeta(closeMeta);
        }
        inventory.setItem(bottomRowStart + 8, closeButton);

        player.openInventory(inventory);
        // Recorded after opening, because opening fires the close event of any screen the player
        // already had open, and that handler must still see the previous inventory in the map.
        openInventories.put(playerUUID, inventory);
    }

    /**
     * Builds a menu icon from a clone of the rule's input item. It is titled input to output by
     * material name, carries the amounts, the NBT flag and click hints in its lore, and is tagged
     * with the rule's UUID so a click maps back to the rule.
     */
    private ItemStack createRuleDisplayItem(CompressionRule rule) {
        ItemStack inputItem = rule.getInputItem();
        ItemStack displayItem = inputItem.clone();
        ItemMeta meta = displayItem.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + inputItem.getType().name() +
                    ChatColor.YELLOW + " \u279c " +
                    ChatColor.GOLD + rule.getOutputItem().getType().name());

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Input: " + ChatColor.WHITE + rule.getInputAmount() + "x " +
                    getItemDisplayName(inputItem));
            lore.add(ChatColor.GRAY + "Output: " + ChatColor.WHITE + rule.getOutputAmount() + "x " +
                    getItemDisplayName(rule.getOutputItem()));
            lore.add(ChatColor.GRAY + "Preserve NBT: " +
                    (rule.isPreserveNBT() ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"));
            lore.add("");
            lore.add(ChatColor.YELLOW + "Left-click to edit");
            lore.add(ChatColor.RED + "Right-click to delete");

            meta.setLore(lore);

            // Add rule ID to the item
            PersistentDataContainer container = meta.getPersistentDataContainer();
            container.set(ruleIdKey, PersistentDataType.STRING, rule.getId().toString());

            displayItem.setItemMeta(meta);
        }

        return displayItem;
    }

    /**
     * Returns the item's custom display name when one is set; otherwise it returns the material
     * name made readable, for example DIAMOND_BLOCK becomes Diamond Block.
     */
    private String getItemDisplayName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta() != null && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }

        return WordUtils.capitalizeFully(item.getType().name().replace('_', ' '));
    }

    /**
     * Opens a 36-slot, four-row editor. Labels are at slots 10 and 19, free item slots at 11 and
     * 20, minus, amount and plus at 12 to 14 and 21 to 23, the NBT toggle at 16, save at 31 and
     * cancel at 35.
     */
    private void openRuleEditor(Player player, CompressionRule existingRule) {
        UUID playerUUID = player.getUniqueId();
        CompressionRuleEditor editor = new CompressionRuleEditor(existingRule);
        // A null rule gives a new draft of 9 in, 1 out, with NBT on. An existing rule passes in
        // its id and values, so saving replaces that rule in place.
        currentEditors.put(playerUUID, editor);

        Inventory inventory = Bukkit.createInventory(null, 36,
                ChatColor.DARK_BLUE + "Compression Rule Editor");

        // Create background using stained glass panes
        ItemStack pane = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        ItemMeta paneMeta = pane.getItemMeta();
        if (paneMeta != null) {
            paneMeta.setDisplayName(" ");
            pane.setItemMeta(paneMeta);
        }

        for (int i = 0; i < inventory.getSize(); i++) {
            // Filler fills all 36 slots first; the item slots and buttons are then written over
            // it.
            inventory.setItem(i, pane);
        }

        // Input item placeholder
        ItemStack inputLabel = createGuiItem(Material.YELLOW_WOOL,
                ChatColor.YELLOW + "Input Item",
                ChatColor.GRAY + "Place your input item here");
        inventory.setItem(10, inputLabel);

        // Input item slot
        inventory.setItem(11, null);

        // Input amount adjustment buttons
        inventory.setItem(12, createGuiItem(Material.RED_WOOL,
                ChatColor.RED + "- Input Amount",
                ChatColor.GRAY + "Click to decrease"));

        ItemStack inputAmountDisplay = createGuiItem(Material.PAPER,
                ChatColor.AQUA + "Input Amount: " + editor.getInputAmount(),
                ChatColor.GRAY + "Current required amount");
        inventory.setItem(13, inputAmountDisplay);

        inventory.setItem(14, createGuiItem(Material.LIME_WOOL,
                ChatColor.GREEN + "+ Input Amount",
                ChatColor.GRAY + "Click to increase"));

        // Output item placeholder
        ItemStack outputLabel = createGuiItem(Material.ORANGE_WOOL,
                ChatColor.GOLD + "Output Item",
                ChatColor.GRAY + "Place your output item here");
        inventory.setItem(19, outputLabel);

        // Output item slot
        inventory.setItem(20, null);

        // Output amount adjustment buttons
        inventory.setItem(21, createGuiItem(Material.RED_WOOL,
                ChatColor.RED + "- Output Amount",
                ChatColor.GRAY + "Click to decrease"));

        ItemStack outputAmountDisplay = createGuiItem(Material.PAPER,
                ChatColor.AQUA + "Output Amount: " + editor.getOutputAmount(),
                ChatColor.GRAY + "Current output amount");
        inventory.setItem(22, outputAmountDisplay);

        inventory.setItem(23, createGuiItem(Material.LIME_WOOL,
                ChatColor.GREEN + "+ Output Amount",
                ChatColor.GRAY + "Click to increase"));

        // NBT preservation toggle
        Material toggleMaterial = editor.isPreserveNBT() ? Material.LIME_CONCRETE : Material.RED_CONCRETE;
        String toggleState = editor.isPreserveNBT() ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";

        ItemStack nbtToggle = createGuiItem(toggleMaterial,
                ChatColor.GOLD + "Preserve NBT: " + toggleState,
                ChatColor.GRAY + "Click to toggle NBT preservation",
                editor.isPreserveNBT() ? ChatColor.GREEN + "Will keep item names, lore, etc." :
                        ChatColor.RED + "Will not copy item metadata");
        inventory.setItem(16, nbtToggle);

        // Save button
        ItemStack saveButton = createGuiItem(Material.EMERALD_BLOCK,
                ChatColor.GREEN + "Save Rule",
                ChatColor.GRAY + "Click to save this rule");
        inventory.setItem(31, saveButton);

        // Cancel button
        ItemStack cancelButton = createGuiItem(Material.REDSTONE_BLOCK,
                ChatColor.RED + "Cancel",
                ChatColor.GRAY + "Click to cancel");
        inventory.setItem(35, cancelButton);

        // Add existing items if editing, marked as the rule's copies: shown, never handed to the player
        if (existingRule != null) {
            // The close and click handlers test for this tag through isRuleCopy. Untagged, these
            // clones would go back to the player when the editor closes.
            inventory.setItem(11, markRuleCopy(existingRule.getInputItem().clone(), existingRule.getId()));
            inventory.setItem(20, markRuleCopy(existingRule.getOutputItem().clone(), existingRule.getId()));
        }

        player.openInventory(inventory);
        openInventories.put(playerUUID, inventory);
    }

    // Marks an item as the copy of a rule's item, or unmarks it when ruleId is null
    private ItemStack markRuleCopy(ItemStack item, UUID ruleId) {
        // Changes the given item in place and returns it. An item without meta comes back
        // unchanged.
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            if (ruleId != null) {
                meta.getPersistentDataContainer().set(ruleIdKey, PersistentDataType.STRING, ruleId.toString());
            } else {
                meta.getPersistentDataContainer().remove(ruleIdKey);
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    private boolean isRuleCopy(ItemStack item) {
        // True only for a non-null item that carries a string under ruleIdKey. Both the editor
        // copies and the menu icons have one.
        return item != null && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer().has(ruleIdKey, PersistentDataType.STRING);
    }

    /**
     * Makes a button or label of the given material, with a name and optional lore lines.
     */
    private ItemStack createGuiItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(name);

            if (lore.length > 0) {
                meta.setLore(Arrays.asList(lore));
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        UUID playerUUID = player.getUniqueId();
        // Only screens this plugin opened for this player are handled. Clicks while no such screen
        // is tracked pass through untouched.
        Inventory openInventory = openInventories.get(playerUUID);

        if (openInventory == null || event.getClickedInventory() == null) {
            return;
        }

        // The test uses the top inventory, so clicks in the player's own inventory below a tracked
        // screen also reach the handlers, which sort them further.
        if (event.getView().getTopInventory().equals(openInventory)) {
            // Main menu
            if (event.getView().getTitle().equals(ChatColor.DARK_GREEN + "Item Compression Rules")) {
                // The whole main menu click is cancelled, so icons and buttons can never be taken
                // out.
                event.setCancelled(true);
                handleMainMenuClick(player, event);
            }
            // Rule editor
            else if (event.getView().getTitle().equals(ChatColor.DARK_BLUE + "Compression Rule Editor")) {
                // Allow item insertion in specific slots
                handleRuleEditorClick(player, event);
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        UUID playerUUID = player.getUniqueId();
        Inventory openInventory = openInventories.get(playerUUID);

        if (openInventory == null) {
            return;
        }

        if (event.getInventory().equals(openInventory)) {
            // Main menu
            if (event.getView().getTitle().equals(ChatColor.DARK_GREEN + "Item Compression Rules")) {
                event.setCancelled(true);
            }
            // Rule editor
            else if (event.getView().getTitle().equals(ChatColor.DARK_BLUE + "Compression Rule Editor")) {
                // Only allow dragging into input/output slots
                for (int slot : event.getRawSlots()) {
                    // A drag is refused as a whole if any of its raw slots lies in the top
                    // inventory outside slots 11 and 20. Raw slots at or above the top size belong
                    // to the player's inventory. Example: in the 36-slot editor, a drag over raw
                    // slots 11 and 40 goes through, but one over 11 and 12 is cancelled.
                    if (slot < event.getView().getTopInventory().getSize() && slot != 11 && slot != 20) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        UUID playerUUID = player.getUniqueId();

        if (openInventories.containsKey(playerUUID) &&
                event.getInventory().equals(openInventories.get(playerUUID))) {

            // Handle rule editor closing without saving
            if (event.getView().getTitle().equals(ChatColor.DARK_BLUE + "Compression Rule Editor")) {
                // This also runs after saveRule closes the screen. The items the player placed
                // then come back to them, while the rule keeps its own single clones.
                ItemStack inputItem = event.getInventory().getItem(11);
                ItemStack outputItem = event.getInventory().getItem(20);

                // Return items to player, but not the copies of an edited rule's items
                if (inputItem != null && !isRuleCopy(inputItem)) {
                    player.getInventory().addItem(inputItem);
                }
                if (outputItem != null && !isRuleCopy(outputItem)) {
                    player.getInventory().addItem(outputItem);
                }

                currentEditors.remove(playerUUID);
            }

            // Removing the entry stops later events from being treated as this screen's events.
            openInventories.remove(playerUUID);
        }
    }

    private void handleMainMenuClick(Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null) {
            return;
        }

        // Check if it's the create button
        int bottomRowStart = event.getView().getTopInventory().getSize() - 9;
        // A button counts only when the clicked slot is at its offset in the bottom row and holds
        // its material. The size comes from the open view, so the offsets agree with
        // openCompressionMenu's layout.
        if (slot == bottomRowStart + 4 && clickedItem.getType() == Material.EMERALD_BLOCK) {
            openRuleEditor(player, null);
            return;
        }

        // Check if it's the close button
        if (slot == bottomRowStart + 8 && clickedItem.getType() == Material.BARRIER) {
            player.closeInventory();
            return;
        }

        // Check if it's a rule item
        if (slot < bottomRowStart) {
            if (clickedItem.hasItemMeta()) {
                ItemMeta meta = clickedItem.getItemMeta();
                if (meta != null) {
                    PersistentDataContainer container = meta.getPersistentDataContainer();
                    if (container.has(ruleIdKey, PersistentDataType.STRING)) {
                        String ruleIdStr = container.get(ruleIdKey, PersistentDataType.STRING);
                        if (ruleIdStr != null) {
                            // The tag holds the string openCompressionMenu wrote from the rule id,
                            // so it parses back to a UUID. A rule that no longer exists is not
                            // found, and the click does nothing.
                            UUID ruleId = UUID.fromString(ruleIdStr);
                            CompressionRule rule = findRuleById(player.getUniqueId(), ruleId);

                            if (rule != null) {
                                // Left click to edit
                                if (event.isLeftClick()) {
                                    openRuleEditor(player, rule);
                                }
                                // Right click to delete
                                else if (event.isRightClick()) {
                                    deleteRule(player, ruleId);
                                    // Opening the rebuilt menu closes the current one through the
                                    // close handler, and the new menu shows the shorter list.
                                    openCompressionMenu(player); // Refresh menu
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void handleRuleEditorClick(Player player, InventoryClickEvent event) {
        UUID playerUUID = player.getUniqueId();
        CompressionRuleEditor editor = currentEditors.get(playerUUID);

        if (editor == null) {
            return;
        }

        // Clicks in the player's own inventory are not buttons
        if (!event.getView().getTopInventory().equals(event.getClickedInventory())) {
            return;
        }

        int slot = event.getSlot();
        ItemStack clickedItem = event.getCurrentItem();

        // Input/output item slots
        if (slot == 11 || slot == 20) {
            // Allow placing/removing items; a copy of the edited rule's item is cleared, not picked up
            if (isRuleCopy(clickedItem)) {
                // Cancelling keeps the tagged copy off the cursor. The emptied slot can then take
                // a replacement item; an empty slot makes saveRule refuse to save.
                event.setCancelled(true);
                event.getInventory().setItem(slot, null);
            }
            // Any other click in these two slots, placing or taking a real item, is left to the
            // game.
            return;
        }

        // All other slots are buttons
        event.setCancelled(true);

        if (clickedItem == null) {
            return;
        }

        switch (slot) {
            // Input amount adjustment
            case 12: // Decrease
                // Decrease stops at 1, so the editor never produces a zero amount; increase has no
                // upper bound. Both amount pairs follow this rule.
                if (editor.getInputAmount() > 1) {
                    editor.setInputAmount(editor.getInputAmount() - 1);
                    updateAmountDisplay(event.getInventory(), 13, "Input Amount", editor.getInputAmount());
                }
                break;

            case 14: // Increase
                editor.setInputAmount(editor.getInputAmount() + 1);
                updateAmountDisplay(event.getInventory(), 13, "Input Amount", editor.getInputAmount());
                break;

            // Output amount adjustment
            case 21: // Decrease
                if (editor.getOutputAmount() > 1) {
                    editor.setOutputAmount(editor.getOutputAmount() - 1);
                    updateAmountDisplay(event.getInventory(), 22, "Output Amount", editor.getOutputAmount());
                }
                break;

            case 23: // Increase
                editor.setOutputAmount(editor.getOutputAmount() + 1);
                updateAmountDisplay(event.getInventory(), 22, "Output Amount", editor.getOutputAmount());
                break;

            // NBT toggle
            case 16:
                editor.setPreserveNBT(!editor.isPreserveNBT());
                updateNbtToggle(event.getInventory(), editor.isPreserveNBT());
                break;

            // Save button
            case 31:
                // saveRule reads the two item slots straight from this inventory.
                saveRule(player, event.getInventory());
                break;

            // Cancel button
            case 35:
                // Closing runs the close handler, which returns any placed items and drops the
                // draft.
                player.closeInventory();
                break;
        }
    }

    /**
     * Rewrites only the name of the paper display at the slot and keeps its lore. Any other item
     * in that slot is left alone.
     */
    private void updateAmountDisplay(Inventory inventory, int slot, String label, int amount) {
        ItemStack display = inventory.getItem(slot);
        if (display != null && display.getType() == Material.PAPER) {
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + label + ": " + amount);
                display.setItemMeta(meta);
            }
        }
    }

    /**
     * Rebuilds the toggle the way openRuleEditor built it: lime for on and red for off, with name
     * and lore redone to match.
     */
    private void updateNbtToggle(Inventory inventory, boolean state) {
        ItemStack toggle = inventory.getItem(16);
        if (toggle != null) {
            toggle.setType(state ? Material.LIME_CONCRETE : Material.RED_CONCRETE);
            ItemMeta meta = toggle.getItemMeta();
            if (meta != null) {
                String toggleState = state ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";
                meta.setDisplayName(ChatColor.GOLD + "Preserve NBT: " + toggleState);

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Click to toggle NBT preservation");
                lore.add(state ? ChatColor.GREEN + "Will keep item names, lore, etc." :
                        ChatColor.RED + "Will not copy item metadata");
                meta.setLore(lore);

                toggle.setItemMeta(meta);
            }
        }
    }

    /**
     * Builds a rule from the draft and the items in slots 11 and 20, stores it in memory and on
     * disk, closes the editor and reopens the menu.
     */
    private void saveRule(Player player, Inventory inventory) {
        UUID playerUUID = player.getUniqueId();
        CompressionRuleEditor editor = currentEditors.get(playerUUID);

        if (editor == null) {
            return;
        }

        ItemStack inputItem = inventory.getItem(11);
        ItemStack outputItem = inventory.getItem(20);

        // Both slots must hold items. If one is empty, the editor stays open with its draft and
        // any placed items.
        if (inputItem == null || outputItem == null) {
            player.sendMessage(ChatColor.RED + "You must set both input and output items.");
            return;
        }

        // Editing keeps the original id, so the rule replaces itself in the list; a new rule gets
        // a random id.
        UUID ruleId = editor.getEditingRuleId() != null ? editor.getEditingRuleId() : UUID.randomUUID();

        // Clone items to avoid reference issues; copies of the edited rule's items lose their mark
        ItemStack inputClone = markRuleCopy(inputItem.clone(), null);
        // The tag is stripped from the stored items; otherwise the stored input would carry
        // ruleIdKey, and isSimilar in compressItems would never match plain inventory items. The
        // amount is set to 1 because batch sizes come from the draft.
        inputClone.setAmount(1);

        ItemStack outputClone = markRuleCopy(outputItem.clone(), null);
        outputClone.setAmount(1);

        CompressionRule rule = new CompressionRule(
                ruleId,
                inputClone,
                editor.getInputAmount(),
                outputClone,
                editor.getOutputAmount(),
                editor.isPreserveNBT()
        );

        // Add/update rule
        if (editor.getEditingRuleId() == null) {
            // New rule
            List<CompressionRule> rules = playerRules.computeIfAbsent(playerUUID, k -> new ArrayList<>());
            // computeIfAbsent covers a player whose list was never loaded.
            rules.add(rule);
        } else {
            // Update existing rule
            List<CompressionRule> rules = playerRules.get(playerUUID);
            // If no rule with this id remains in the list, nothing is replaced or added.
            if (rules != null) {
                for (int i = 0; i < rules.size(); i++) {
                    if (rules.get(i).getId().equals(ruleId)) {
                        rules.set(i, rule);
                        break;
                    }
                }
            }
        }

        // Save rules to config
        savePlayerRules(playerUUID);

        // Close the editor; the close handler returns the placed items to the player
        player.closeInventory();
        // The menu reopens one tick later, so it opens after this click event and the close it
        // caused have finished.
        player.sendMessage(ChatColor.GREEN + "Compression rule saved successfully!");

        // Reopen compression menu
        Bukkit.getScheduler().runTaskLater(this, () -> openCompressionMenu(player), 1L);
    }

    /**
     * Searches the player's list in order. Returns null when the player has no list or has no rule
     * with that id.
     */
    private CompressionRule findRuleById(UUID playerUUID, UUID ruleId) {
        List<CompressionRule> rules = playerRules.get(playerUUID);

        if (rules != null) {
            for (CompressionRule rule : rules) {
                if (rule.getId().equals(ruleId)) {
                    return rule;
                }
            }
        }

        return null;
    }

    /**
     * Removes the first rule with that id, saves the player's section at once and reports success.
     * With no list or no match, it only reports that the rule was not found.
     */
    private void deleteRule(Player player, UUID ruleId) {
        UUID playerUUID = player.getUniqueId();
        List<CompressionRule> rules = playerRules.get(playerUUID);

        if (rules != null) {
            Iterator<CompressionRule> iterator = rules.iterator();
            while (iterator.hasNext()) {
                CompressionRule rule = iterator.next();
                if (rule.getId().equals(ruleId)) {
                    iterator.remove();
                    savePlayerRules(playerUUID);
                    player.sendMessage(ChatColor.GREEN + "Compression rule deleted successfully!");
                    return;
                }
            }
        }

        player.sendMessage(ChatColor.RED + "Rule not found.");
    }

    // Classes
    public static class CompressionRule {
        /**
         * A rule's fields never change after construction. To edit one, saveRule builds a new rule
         * with the same id and swaps it into the list.
         */
        private final UUID id;
        /**
         * The item getters return the stored stacks themselves, so callers clone before changing
         * them, as compressItems, openRuleEditor and createRuleDisplayItem do.
         */
        private final ItemStack inputItem;
        private final int inputAmount;
        private final ItemStack outputItem;
        private final int outputAmount;
        private final boolean preserveNBT;

        public CompressionRule(UUID id, ItemStack inputItem, int inputAmount, ItemStack outputItem, int outputAmount, boolean preserveNBT) {
            this.id = id;
            this.inputItem = inputItem;
            this.inputAmount = inputAmount;
            this.outputItem = outputItem;
            this.outputAmount = outputAmount;
            this.preserveNBT = preserveNBT;
        }

        public UUID getId() {
            return id;
        }

        public ItemStack getInputItem() {
            return inputItem;
        }

        public int getInputAmount() {
            return inputAmount;
        }

        public ItemStack getOutputItem() {
            return outputItem;
        }

        public int getOutputAmount() {
            return outputAmount;
        }

        public boolean isPreserveNBT() {
            return preserveNBT;
        }
    }

    private static class CompressionRuleEditor {
        /**
         * Null means the draft will become a new rule; otherwise it names the rule that saveRule
         * replaces.
         */
        private UUID editingRuleId;
        private int inputAmount;
        private int outputAmount;
        private boolean preserveNBT;

        public CompressionRuleEditor(CompressionRule existingRule) {
            if (existingRule != null) {
                this.editingRuleId = existingRule.getId();
                this.inputAmount = existingRule.getInputAmount();
                this.outputAmount = existingRule.getOutputAmount();
                this.preserveNBT = existingRule.isPreserveNBT();
            } else {
                this.editingRuleId = null;
                this.inputAmount = 9;  // Default to 9 items
                this.outputAmount = 1; // Default to 1 output item
                this.preserveNBT = true; // Default to preserving NBT
            }
        }

        public UUID getEditingRuleId() {
            return editingRuleId;
        }

        public int getInputAmount() {
            return inputAmount;
        }

        public void setInputAmount(int inputAmount) {
            this.inputAmount = inputAmount;
        }

        public int getOutputAmount() {
            return outputAmount;
        }

        public void setOutputAmount(int outputAmount) {
            this.outputAmount = outputAmount;
        }

        public boolean isPreserveNBT() {
            return preserveNBT;
        }

        public void setPreserveNBT(boolean preserveNBT) {
            this.preserveNBT = preserveNBT;
        }
    }

    /**
     * Turns an item into a Base64 string of its Bukkit object stream form and back again. Both
     * directions return null on any failure, including a null string on read, instead of throwing.
     */
    public static class ItemSerializer {
        // Serialize ItemStack to Base64 string
        public static String serializeItemStack(ItemStack item) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
                dataOutput.writeObject(item);
                dataOutput.close();
                // The object stream is closed before toByteArray so its buffered bytes reach the
                // array.
                return Base64.getEncoder().encodeToString(outputStream.toByteArray());
            } catch (Exception e) {
                return null;
            }
        }

        // Deserialize Base64 string back to ItemStack
        public static ItemStack deserializeItemStack(String base64) {
            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(base64));
                BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
                // The cast assumes the stream holds an ItemStack. Anything else throws, and the
                // catch turns it into null.
                ItemStack item = (ItemStack) dataInput.readObject();
                dataInput.close();
                return item;
            } catch (Exception e) {
                return null;
            }
        }
    }

    // Capitalizes the first letter of each space-separated word
    private static class WordUtils {
        /**
         * Lowercases, splits on single spaces, uppercases each word's first letter and rejoins
         * with one space. Empty words from repeated spaces are dropped, so GOLD__INGOT becomes
         * Gold Ingot after the underscore swap. A null or empty string is returned as given.
         */
        public static String capitalizeFully(String text) {
            if (text == null || text.isEmpty()) {
                return text;
            }

            String[] words = text.toLowerCase().split(" ");
            StringBuilder result = new StringBuilder();

            for (String word : words) {
                if (word.length() > 0) {
                    result.append(Character.toUpperCase(word.charAt(0)))
                            .append(word.substring(1))
                            .append(" ");
                }
            }

            return result.toString().trim();
        }
    }
}

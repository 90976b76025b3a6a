// Stand-in for the Bukkit/Paper server: loads the plug-in through plugin.yml and drives it with one action a line.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final PrintStream out;
    private final JavaPlugin plugin;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    // Reads plugin.yml, creates the main class and gives it plugins/<name>/ under the server's folder
    public StandInServer(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        Logger logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                print("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage());
            }
        };
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), logger);
    }

    public void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    public void enable() {
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    // Sends the event to each @EventHandler method that takes it
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // EventHandler priority and ignoreCancelled are not read: handlers run in
                // registration order and still get cancelled events.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        // A failing handler stops the dispatch here; Bukkit logs the error and
                        // calls the other handlers.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and the size is not checked; Bukkit keeps the holder and needs a
        // multiple of 9 from 9 to 54.
        return new StandInInventory(size, title);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return runTaskTimer(owner, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Time moves only through this method; no tick passes by itself as on a running server.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    task.nextRun += task.period;
                    // A period of 0 or less runs the task once; Bukkit's runTaskTimer treats 0 as
                    // every tick.
                    task.cancelled |= task.period <= 0;
                    // An exception from the task escapes tick; Bukkit's scheduler logs it and goes
                    // on.
                    task.runnable.run();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public StandInPlayer join(String name) {
        // A returning name gets its old object back, cursor included; the server makes a new
        // player object at each login.
        StandInPlayer player = players.computeIfAbsent(name, n -> new StandInPlayer(this, n));
        player.setOnline(true);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        StandInPlayer player = player(name);
        // No PlayerQuitEvent is sent here, unlike the server when a player leaves.
        player.closeInventory();
        player.setOnline(false);
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    public void command(String senderName, String commandLine) {
        CommandSender sender = senderName.equals("console") ? message -> print(message) : player(senderName);
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            print("Unknown command: " + words[0]);
            return;
        }
        // The result of onCommand is dropped, so false sends no usage message as in Bukkit.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Performs one typed action; false once the server has stopped
    public boolean perform(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), Integer.parseInt(words[3]));
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(rest(line, 4));
                    item.setItemMeta(meta);
                }
                player(words[1]).give(item);
            }
            case "cmd" -> command(words[1], rest(line, 2));
            case "click" -> player(words[1]).click(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
            case "drag" -> {
                Set<Integer> rawSlots = new LinkedHashSet<>();
                for (int i = 2; i < words.length; i++) {
                    rawSlots.add(Integer.parseInt(words[i]));
                }
                player(words[1]).drag(rawSlots);
            }
            case "close" -> player(words[1]).closeInventory();
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "inv" -> {
                StandInPlayer player = player(words[1]);
                printSlots(words[1], player.getInventory());
                print("[" + words[1] + "] cursor: " + (player.getCursor() == null ? "empty" : player.getCursor()));
            }
            case "view" -> {
                InventoryView view = player(words[1]).getOpenView();
                print("[" + words[1] + "] view: " + (view == null ? "none" : view.getTitle()));
                if (view != null) {
                    printSlots(words[1], view.getTopInventory());
                }
            }
            case "stop" -> {
                stop();
                return false;
            }
            default -> print("Unknown action: " + words[0]
                    + " (join, quit, give, cmd, click, drag, close, tick, inv, view, stop)");
        }
        return true;
    }

    private void printSlots(String name, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                print("[" + name + "] slot " + slot + ": " + inventory.getItem(slot));
            }
        }
    }

    private static String rest(String line, int words) {
        return line.trim().split("\\s+", words + 1)[words];
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.enable();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            try {
                if (!line.isBlank() && !server.perform(line)) {
                    return;
                }
            } catch (RuntimeException e) {
                server.print("Cannot do '" + line.trim() + "': " + e.getMessage()
                        + (e.getCause() != null ? ": " + e.getCause() : ""));
            }
        }
        server.stop();
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}

/*
 * Temporarily swaps world blocks for another material and puts them back after a set time. It
 * remembers each block's original data, keyed by world and coordinates. A repeating task checks
 * every five ticks and restores any change whose wall-clock expiry has passed. Every change to the
 * tracked set queues one journal write for the next tick, and the journal is a binary file of all
 * pending changes. On the next start, any block still listed in that file is reverted, so blocks
 * are not left changed after an unclean shutdown. start must run before any changes are made, and
 * stop reverts everything and removes the journal.
 */
package dev.weltanor.fletchingarrows;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

final class TemporaryTerrain {
    /**
     * Written as the first int of the journal; recovery rejects any other value.
     */
    private static final int JOURNAL_VERSION = 1;
    private final JavaPlugin plugin;
    private final File journalFile;
    /**
     * Insertion-ordered map; replacing a value for a key that is already present keeps that key's
     * original position, so the journal lists blocks in the order they were first changed.
     */
    private final Map<BlockKey, Change> changes = new LinkedHashMap<>();
    private BukkitTask restoreTask;
    /**
     * Non-null while a journal write is queued; scheduleJournal uses it to merge many changes into
     * one write.
     */
    private BukkitTask journalTask;

    TemporaryTerrain(JavaPlugin plugin) {
        this.plugin = plugin;
        this.journalFile = new File(plugin.getDataFolder(), "pending-terrain.bin");
    }

    /**
     * The journal is recovered before the timer starts, so leftover blocks from a previous session
     * are reverted before any new change can be recorded over them.
     */
    void start() {
        recoverJournal();
        restoreTask = Bukkit.getScheduler().runTaskTimer(plugin, this::restoreExpired, 5L, 5L);
    }

    /**
     * Tasks are cancelled first so a queued journal write cannot recreate the file after it is
     * deleted. Once restoreAll has reverted everything there is nothing left to recover, so the
     * journal is removed.
     */
    void stop() {
        if (restoreTask != null) {
            restoreTask.cancel();
        }
        if (journalTask != null) {
            journalTask.cancel();
        }
        restoreAll();
        if (journalFile.exists() && !journalFile.delete()) {
            plugin.getLogger().warning("Could not remove the temporary-terrain recovery journal.");
        }
    }

    int activeChanges() {
        return changes.size();
    }

    /**
     * Only changes blocks whose current type is in allowed, which must not be null, and skips
     * containers and spawners.
     */
    boolean replaceNatural(Block block, Material replacement, Set<Material> allowed, int durationTicks) {
        if (block == null || replacement == null || !allowed.contains(block.getType()) || !safeToTouch(block)) {
            return false;
        }
        return change(block, replacement, durationTicks);
    }

    /**
     * Only fills blocks that are currently air.
     */
    boolean fillAir(Block block, Material replacement, int durationTicks) {
        if (block == null || replacement == null || !block.getType().isAir() || !safeToTouch(block)) {
            return false;
        }
        return change(block, replacement, durationTicks);
    }

    private boolean safeToTouch(Block block) {
        // getState(false) reads the live state without taking a snapshot, because it is only
        // inspected here.
        BlockState state = block.getState(false);
        return !(state instanceof Container) && state.getType() != Material.SPAWNER;
    }

    /**
     * For a block that is already tracked, the first original is kept, so a later restore returns
     * the block to its state before any change and not to an earlier replacement. If the tracked
     * block no longer holds the recorded replacement, something else has altered it, so tracking
     * stops and the block is left as it is. Otherwise the expiry is reset, at 50 ms per tick with
     * a floor of one tick; for example, 100 ticks gives now plus 5000 ms.
     */
    private boolean change(Block block, Material replacement, int durationTicks) {
        BlockKey key = BlockKey.of(block);
        Change existing = changes.get(key);
        BlockData original = existing == null ? block.getBlockData().clone() : existing.original;
        if (existing != null && block.getType() != existing.replacement) {
            changes.remove(key);
            scheduleJournal();
            return false;
        }

        // The false argument skips physics updates on neighbouring blocks.
        block.setType(replacement, false);
        long expiresAt = System.currentTimeMillis() + Math.max(1, durationTicks) * 50L;
        changes.put(key, new Change(original, replacement, expiresAt));
        scheduleJournal();
        return true;
    }

    /**
     * Uses the iterator's remove so entries can be dropped while looping. The journal is queued
     * only when something expired.
     */
    private void restoreExpired() {
        if (changes.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean changed = false;
        Iterator<Map.Entry<BlockKey, Change>> iterator = changes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockKey, Change> entry = iterator.next();
            if (entry.getValue().expiresAt > now) {
                continue;
            }
            restore(entry.getKey(), entry.getValue());
            iterator.remove();
            changed = true;
        }
        if (changed) {
            scheduleJournal();
        }
    }

    /**
     * Iterates over a copy and then clears the map, and does not write the journal, since stop
     * deletes it right after.
     */
    private void restoreAll() {
        if (changes.isEmpty()) {
            return;
        }
        for (Map.Entry<BlockKey, Change> entry : new ArrayList<>(changes.entrySet())) {
            restore(entry.getKey(), entry.getValue());
        }
        changes.clear();
    }

    /**
     * A block is reverted only if it still holds the replacement type, so later edits made by
     * anything else are kept. If the world is not loaded, nothing is restored, but callers still
     * drop the entry.
     */
    private void restore(BlockKey key, Change change) {
        World world = Bukkit.getWorld(key.worldId);
        if (world == null) {
            return;
        }
        Block block = world.getBlockAt(key.x, key.y, key.z);
        if (block.getType() == change.replacement) {
            block.setBlockData(change.original, false);
        }
    }

    private void scheduleJournal() {
        // The scheduler refuses tasks from a disabled plugin, and an already queued write will see
        // every change made before it runs.
        if (!plugin.isEnabled() || journalTask != null) {
            return;
        }
        journalTask = Bukkit.getScheduler().runTask(plugin, () -> {
            // Cleared before writing so changes made after this point can queue a fresh write.
            journalTask = null;
            writeJournal();
        });
    }

    /**
     * An empty map deletes the journal instead of writing an empty one. Data goes to a temp file
     * first and is then moved over the journal, so a reader never sees a half-written file. If an
     * atomic move fails, a plain replacing move is tried next.
     */
    private void writeJournal() {
        plugin.getDataFolder().mkdirs();
        if (changes.isEmpty()) {
            if (journalFile.exists()) {
                journalFile.delete();
            }
            return;
        }
        File temp = new File(plugin.getDataFolder(), "pending-terrain.bin.tmp");
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            // Layout: version int and entry count, then for each entry the world UUID as two
            // longs, x, y and z ints, length-prefixed block-data and material strings, and the
            // expiry long.
            output.writeInt(JOURNAL_VERSION);
            output.writeInt(changes.size());
            for (Map.Entry<BlockKey, Change> entry : changes.entrySet()) {
                BlockKey key = entry.getKey();
                Change change = entry.getValue();
                output.writeLong(key.worldId.getMostSignificantBits());
                output.writeLong(key.worldId.getLeastSignificantBits());
                output.writeInt(key.x);
                output.writeInt(key.y);
                output.writeInt(key.z);
                writeString(output, change.original.getAsString(true));
                writeString(output, change.replacement.name());
                output.writeLong(change.expiresAt);
            }
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not write temporary-terrain recovery journal: " + exception.getMessage());
            temp.delete();
            return;
        }
        try {
            Files.move(temp.toPath(), journalFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicFailure) {
            try {
                Files.move(temp.toPath(), journalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException exception) {
                plugin.getLogger().warning("Could not finalize temporary-terrain recovery journal: " + exception.getMessage());
            }
        }
    }

    /**
     * The caps of 100,000 entries and 65,536 bytes per string reject a corrupt file before it can
     * cause a huge read. Any exception ends recovery partway, but blocks already reverted stay
     * reverted, and the finally block deletes the journal either way.
     */
    private void recoverJournal() {
        if (!journalFile.isFile()) {
            return;
        }
        int recovered = 0;
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(journalFile)))) {
            int version = input.readInt();
            if (version != JOURNAL_VERSION) {
                throw new IOException("unsupported journal version " + version);
            }
            int count = input.readInt();
            if (count < 0 || count > 100_000) {
                throw new IOException("invalid journal entry count");
            }
            for (int index = 0; index < count; index++) {
                UUID worldId = new UUID(input.readLong(), input.readLong());
                int x = input.readInt();
                int y = input.readInt();
                int z = input.readInt();
                // Parses the text written by getAsString(true) back into block data.
                BlockData original = Bukkit.createBlockData(readString(input));
                Material replacement = Material.matchMaterial(readString(input));
                input.readLong(); // Expiry is ignored; every journaled change is reverted on recovery.
                World world = Bukkit.getWorld(worldId);
                // Skipped entries have already had all their bytes read, so the stream stays
                // aligned for the next entry.
                if (world == null || replacement == null) {
                    continue;
                }
                Block block = world.getBlockAt(x, y, z);
                if (block.getType() == replacement) {
                    block.setBlockData(original, false);
                    recovered++;
                }
            }
        } catch (Exception exception) {
            plugin.getLogger().warning("Could not fully recover temporary terrain: " + exception.getMessage());
        } finally {
            if (!journalFile.delete()) {
                plugin.getLogger().warning("Could not delete recovered temporary-terrain journal.");
            }
        }
        if (recovered > 0) {
            plugin.getLogger().info("Recovered " + recovered + " temporary terrain blocks from the previous session.");
        }
    }

    /**
     * Writes a 4-byte length and then the UTF-8 bytes; for example, "STONE" becomes length 5
     * followed by 5 bytes.
     */
    private static void writeString(DataOutputStream output, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        output.writeInt(bytes.length);
        output.write(bytes);
    }

    private static String readString(DataInputStream input) throws IOException {
        int length = input.readInt();
        if (length < 0 || length > 65_536) {
            throw new IOException("invalid journal string length");
        }
        return new String(input.readNBytes(length), StandardCharsets.UTF_8);
    }

    /**
     * As a record it gets equality from its components, so the same world and coordinates always
     * map to the same entry.
     */
    private record BlockKey(UUID worldId, int x, int y, int z) {
        static BlockKey of(Block block) {
            return new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        }
    }

    private record Change(BlockData original, Material replacement, long expiresAt) {
    }
}

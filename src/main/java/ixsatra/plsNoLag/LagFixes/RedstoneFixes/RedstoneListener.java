/*
 * Caps how many redstone components can be placed in each chunk, with separate counts for wire,
 * repeaters, observers and pistons, and refuses a placement once that kind already has ten in the
 * chunk. Place and break events share per-chunk counts keyed by a block-bounds string, and normal
 * and sticky pistons share one piston counter. Each counted place, and every tracked-kind break,
 * rewrites the whole text file with one line per chunk in identifier order. The constructor reads
 * that file back, so counts survive restarts.
 */
package ixsatra.plsNoLag.LagFixes.RedstoneFixes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class RedstoneListener implements Listener {
    private final JavaPlugin plugin;
    private final File processedChunksFile;
    /**
     * Per-kind cap within one chunk: ten of a kind fit, and the eleventh placement is cancelled
     * because its count is already 10.
     */
    private static final int LIMIT = 10;
    /**
     * Maps a chunk id to its counts per material; pistons are stored only under PISTON, never
     * STICKY_PISTON.
     */
    private final Map<String, Map<Material, Integer>> chunkData = new ConcurrentHashMap<>();
    /**
     * Maps a chunk id to a number that sets the order of its line in the saved file; a chunk is
     * saved only if it has an entry here.
     */
    private final Map<String, Integer> chunkIdentifiers = new ConcurrentHashMap<>();

    public RedstoneListener(JavaPlugin plugin) {
        this.plugin = plugin;
        this.processedChunksFile = new File(plugin.getDataFolder(), "processed_chunks.txt");
        // The data folder may not exist on a first run, and FileWriter cannot create missing
        // directories.
        if (!processedChunksFile.getParentFile().exists()) {
            processedChunksFile.getParentFile().mkdirs();
        }
        // Loading here puts the stored counts in place before any event is handled.
        loadChunkData();
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        Chunk chunk = block.getChunk();
        Material material = block.getType();

        if (!isRedstoneBlock(material)) {
            return;
        }

        String chunkId = getChunkId(chunk);
        Map<Material, Integer> counts = chunkData.computeIfAbsent(chunkId, k -> new ConcurrentHashMap<>());
        // Each tracked chunk starts with a zero for each of the four kinds that the save writes.
        counts.putIfAbsent(Material.REDSTONE_WIRE, 0);
        counts.putIfAbsent(Material.REPEATER, 0);
        counts.putIfAbsent(Material.OBSERVER, 0);
        counts.putIfAbsent(Material.PISTON, 0);
        // A newly counted chunk gets the next identifier, so saveChunkData writes its line.
        chunkIdentifiers.putIfAbsent(chunkId, chunkIdentifiers.size() + 1);

        // Sticky and normal pistons share one counter, so six pistons plus four sticky pistons
        // already reach the limit.
        if (material == Material.PISTON || material == Material.STICKY_PISTON) {
            int currentPistonCount = counts.getOrDefault(Material.PISTON, 0);
            // Returning before the increment and the save leaves both the counts and the file
            // unchanged for a refused placement.
            if (currentPistonCount >= LIMIT) {
                event.setCancelled(true);
                return;
            }
            counts.put(Material.PISTON, currentPistonCount + 1);
        } else {
            int currentCount = counts.getOrDefault(material, 0);
            if (currentCount >= LIMIT) {
                event.setCancelled(true);
                return;
            }
            counts.put(material, currentCount + 1);
        }

        saveChunkData();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Chunk chunk = block.getChunk();
        Material material = block.getType();

        if (!isRedstoneBlock(material)) {
            return;
        }

        String chunkId = getChunkId(chunk);
        // An untracked chunk gets a throwaway empty map, so the break changes no stored count,
        // though the file is still rewritten below.
        Map<Material, Integer> counts = chunkData.getOrDefault(chunkId, new ConcurrentHashMap<>());

        if (material == Material.PISTON || material == Material.STICKY_PISTON) {
            int currentPistonCount = counts.getOrDefault(Material.PISTON, 0);
            // Counts stop at zero, so breaking blocks that were never counted cannot push a count
            // negative.
            if (currentPistonCount > 0) {
                counts.put(Material.PISTON, currentPistonCount - 1);
            }
        } else {
            int currentCount = counts.getOrDefault(material, 0);
            if (currentCount > 0) {
                counts.put(material, currentCount - 1);
            }
        }

        saveChunkData();
    }

    private boolean isRedstoneBlock(Material material) {
        return material == Material.REDSTONE_WIRE || 
               material == Material.REPEATER || 
               material == Material.OBSERVER || 
               material == Material.PISTON || 
               material == Material.STICKY_PISTON;
    }

    /**
     * Rewrites the file from scratch, e.g.
     * "0,0,16:15,255,31:1:REDSTONE_WIRE=3,REPEATER=0,OBSERVER=0,PISTON=10," for chunk (0, 1) with
     * identifier 1.
     */
    private void saveChunkData() {
        try (FileWriter writer = new FileWriter(processedChunksFile)) {
            List<Map.Entry<String, Integer>> sortedChunks = new ArrayList<>(chunkIdentifiers.entrySet());
            // Ascending identifier order, which for new chunks is the order in which they were
            // first counted.
            sortedChunks.sort(Map.Entry.comparingByValue());

            for (Map.Entry<String, Integer> entry : sortedChunks) {
                String chunkId = entry.getKey();
                Map<Material, Integer> counts = chunkData.get(chunkId);
                
                writer.write(chunkId + ":" + entry.getValue() + ":");
                for (Material mat : new Material[]{
                    Material.REDSTONE_WIRE, Material.REPEATER, Material.OBSERVER, Material.PISTON
                }) {
                    writer.write(mat + "=" + counts.getOrDefault(mat, 0) + ",");
                }
                writer.write(System.lineSeparator());
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save chunk data: " + e.getMessage());
        }
    }

    private void loadChunkData() {
        if (!processedChunksFile.exists()) {
            return;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(processedChunksFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The sample line splits into the two bound halves, the identifier and the count
                // list; the trailing comma adds no empty entry because split drops trailing empty
                // strings.
                String[] parts = line.split(":");
                // The chunk id holds a colon itself, so a line has four colon-separated fields;
                // shorter lines are skipped.
                if (parts.length < 4) {
                    continue;
                }

                String chunkId = parts[0] + ":" + parts[1];
                int identifier = Integer.parseInt(parts[2]);
                String[] counts = parts[3].split(",");
                
                Map<Material, Integer> materialCounts = new ConcurrentHashMap<>();
                for (String count : counts) {
                    String[] countParts = count.split("=");
                    if (countParts.length == 2) {
                        try {
                            // Enum names match what the save writes; an unknown name or a
                            // non-numeric count throws IllegalArgumentException
                            // (NumberFormatException is a subclass), and only that entry is
                            // dropped.
                            Material mat = Material.valueOf(countParts[0]);
                            int value = Integer.parseInt(countParts[1]);
                            materialCounts.put(mat, value);
                        } catch (IllegalArgumentException e) {
                            // Invalid material or count, skip this entry
                        }
                    }
                }

                chunkData.put(chunkId, materialCounts);
                chunkIdentifiers.put(chunkId, identifier);
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to load chunk data: " + e.getMessage());
        }
    }

    /**
     * Builds the id from the chunk's block bounds with Y fixed at 0 to 255, e.g. chunk (-2, 3)
     * gives "-32,0,48:-17,255,63".
     */
    private String getChunkId(Chunk chunk) {
        // Calculate bounds as full block coordinates (not chunk coordinates)
        int minX = chunk.getX() * 16;
        int minZ = chunk.getZ() * 16;
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        int minY = 0;
        int maxY = 255;
        
        return minX + "," + minY + "," + minZ + ":" + maxX + "," + maxY + "," + maxZ;
    }
}

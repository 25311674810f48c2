/*
 * Scans each loaded chunk of the first world once. In each chunk it counts redstone wire,
 * repeaters, observers and pistons, with sticky pistons added to pistons, and turns to air
 * whatever is over 10 of a kind. Each chunk gets an integer id from a shared counter. An id being
 * present in chunkData marks its chunk as processed and holds its counts, which are written to a
 * text file and read back at startup. Every 200 ticks the server thread picks unprocessed chunks
 * and splits them into batches and slices for a four-thread pool. The pool threads count blocks,
 * while removals and saves are scheduled back on the server thread.
 */
package ixsatra.plsNoLag.LagFixes.RedstoneFixes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class RedstoneLimiter {
    /**
     * The highest count of each tracked material kept in one chunk.
     */
    private static final int LIMIT = 10;
    /**
     * In ticks, so the check runs about every ten seconds.
     */
    private static final int CHECK_INTERVAL = 200;
    private static final int MAX_CHUNKS_PER_BATCH = 20;
    private static final int MAX_THREADS = 4;

    private final JavaPlugin plugin;
    private final File processedChunksFile;
    /**
     * Written by pool threads and read by the server thread, so a concurrent map is used. Counts
     * loaded from the file sit in plain HashMaps.
     */
    private final Map<Integer, Map<Material, Integer>> chunkData = new ConcurrentHashMap<>();
    private final Map<Chunk, Integer> chunkIdMapping = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor executor;
    /**
     * Ids start at 1, or at one past the highest id read from the file.
     */
    private final AtomicInteger chunkIdCounter = new AtomicInteger(0);

    public RedstoneLimiter(JavaPlugin plugin) {
        this.plugin = plugin;
        // A file of its own: processed_chunks.txt belongs to RedstoneListener.
        this.processedChunksFile = new File(plugin.getDataFolder(), "redstone_limiter_chunks.txt");

        if (!processedChunksFile.getParentFile().exists()) {
            processedChunksFile.getParentFile().mkdirs();
        }

        // Loading comes before the timer starts, so the counter has moved past the stored ids
        // before any new id is handed out.
        loadChunkData();
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_THREADS);

        new BukkitRunnable() {
            @Override
            public void run() {
                checkChunks();
            }
        }.runTaskTimerAsynchronously(plugin, 0, CHECK_INTERVAL);
    }

    private void checkChunks() {
        // Chunk selection and task submission happen on the server thread; the timer thread only
        // schedules this.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Snapshot of ids processed so far; a chunk keeps its id, so it is selected only once.
            Set<Integer> processedChunkIds = new HashSet<>(chunkData.keySet());
            Chunk[] loadedChunks = Bukkit.getWorlds().get(0).getLoadedChunks();
            List<Chunk> chunksToProcess = new ArrayList<>();

            for (Chunk chunk : loadedChunks) {
                int chunkId = getChunkId(chunk);
                if (!processedChunkIds.contains(chunkId)) {
                    chunksToProcess.add(chunk);
                }
            }

            int totalChunks = chunksToProcess.size();
            if (totalChunks == 0) return; // No new chunks to process

            // Example: 45 new chunks give a batch size of 20, min(4, max(1, 45 / 20)) = 2 threads,
            // and (45 + 19) / 20 = 3 batches of 20, 20 and 5.
            int batchSize = Math.min(totalChunks, MAX_CHUNKS_PER_BATCH);
            // With fewer than 20 chunks the batch size equals the total, so a single thread is
            // used.
            int numThreads = Math.min(MAX_THREADS, Math.max(1, totalChunks / batchSize));
            int totalBatches = (totalChunks + batchSize - 1) / batchSize;

            int delayPerBatch = 20; // delay in ticks between batches

            for (int i = 0; i < totalBatches; i++) {
                int startIndex = i * batchSize;
                int endIndex = Math.min(startIndex + batchSize, totalChunks);
                List<Chunk> chunkBatch = chunksToProcess.subList(startIndex, endIndex);
                // Example: in the batch of 5 with 2 threads this is 2. Thread 0 takes indexes 0 to
                // 2 and the last thread takes 2 to 5, since the last slice always runs to the end
                // of the batch.
                int chunksPerThread = chunkBatch.size() / numThreads;

                for (int t = 0; t < numThreads; t++) {
                    int threadStartIndex = t * chunksPerThread;
                    int threadEndIndex = (t == numThreads - 1) ? chunkBatch.size() : (threadStartIndex + chunksPerThread);

                    // The slices are views of chunksToProcess, which is not changed after this
                    // loop, so the threads only read it.
                    executor.submit(() -> processChunks(chunkBatch.subList(threadStartIndex, threadEndIndex)));
                }

                // Every batch is submitted to the pool right away; only the saves are spread out,
                // at 0, 20, 40 ticks and so on. Each save writes whatever chunkData holds when it
                // runs.
                Bukkit.getScheduler().runTaskLater(plugin, this::saveChunkData, i * delayPerBatch);
            }
        });
    }

    private void processChunks(List<Chunk> chunks) {
        for (Chunk chunk : chunks) {
            processChunk(chunk);
        }
    }

    private void processChunk(Chunk chunk) {
        int chunkId = getChunkId(chunk);
        chunkIdMapping.put(chunk, chunkId);
        // The map goes into chunkData before counting starts, so the next check already treats
        // this chunk as processed.
        Map<Material, Integer> counts = chunkData.computeIfAbsent(chunkId, k -> new ConcurrentHashMap<>());

        // Seeding these five keys lets the containsKey test below count only these materials.
        for (Material mat : new Material[]{Material.REDSTONE_WIRE, Material.REPEATER, Material.OBSERVER, Material.PISTON, Material.STICKY_PISTON}) {
            counts.putIfAbsent(mat, 0);
        }

        for (int x = 0; x < 16; x++) {
            // Reads 16 × 256 × 16 = 65,536 blocks per chunk, for y from 0 to 255.
            for (int y = 0; y < 256; y++) {
                for (int z = 0; z < 16; z++) {
                    Block block = chunk.getBlock(x, y, z);
                    Material mat = block.getType();

                    if (counts.containsKey(mat)) {
                        counts.put(mat, counts.get(mat) + 1);
                    }
                }
            }
        }

        // Example: 8 pistons and 5 sticky pistons are stored as PISTON = 13, which is over 10 by
        // 3.
        int pistonCount = counts.getOrDefault(Material.PISTON, 0) + counts.getOrDefault(Material.STICKY_PISTON, 0);
        counts.put(Material.PISTON, pistonCount);
        counts.remove(Material.STICKY_PISTON);

        for (Map.Entry<Material, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > LIMIT) {
                int excessCount = entry.getValue() - LIMIT;
                // For PISTON the removal takes sticky pistons too, as they share its count.
                removeExcessBlocks(chunk, entry.getKey(), excessCount);
                // The stored count is capped at the limit right away, before the removal task has
                // run.
                counts.put(entry.getKey(), LIMIT);
            }
        }
    }

    private void removeExcessBlocks(Chunk chunk, Material material, int excessCount) {
        AtomicInteger excess = new AtomicInteger(excessCount);
        new BukkitRunnable() {
            @Override
            public void run() {
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 256; y++) {
                        for (int z = 0; z < 16; z++) {
                            // Returning ends the whole scan once enough blocks are removed. Blocks
                            // go in x, then y, then z order, lowest coordinates first.
                            if (excess.get() <= 0) return;
                            Block block = chunk.getBlock(x, y, z);
                            if (block.getType() == material || (material == Material.PISTON && block.getType() == Material.STICKY_PISTON)) {
                                block.setType(Material.AIR);
                                excess.decrementAndGet();
                            }
                        }
                    }
                }
            }
        }.runTask(plugin);
    }

    private void saveChunkData() {
        // FileWriter replaces the whole file each time. A line reads like
        // "7:REDSTONE_WIRE=3,REPEATER=0,OBSERVER=10,PISTON=2,".
        try (FileWriter writer = new FileWriter(processedChunksFile)) {
            List<Integer> sortedChunkIds = new ArrayList<>(chunkData.keySet());
            // Sorting by id keeps the line order stable from save to save.
            sortedChunkIds.sort(Integer::compareTo);

            for (Integer chunkId : sortedChunkIds) {
                Map<Material, Integer> counts = chunkData.get(chunkId);

                writer.write(chunkId + ":");
                writer.write("REDSTONE_WIRE=" + counts.getOrDefault(Material.REDSTONE_WIRE, 0) + ",");
                writer.write("REPEATER=" + counts.getOrDefault(Material.REPEATER, 0) + ",");
                writer.write("OBSERVER=" + counts.getOrDefault(Material.OBSERVER, 0) + ",");
                writer.write("PISTON=" + counts.getOrDefault(Material.PISTON, 0) + ",");
                writer.write(System.lineSeparator());
            }
        } catch (IOException ignored) {
        }
    }

    private void loadChunkData() {
        if (!processedChunksFile.exists()) return;

        try (BufferedReader reader = new BufferedReader(new FileReader(processedChunksFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;

                // A line without a colon is skipped.
                String[] parts = line.split(":");
                if (parts.length < 2) continue;

                Integer chunkId;
                try {
                    chunkId = Integer.parseInt(parts[0]);
                } catch (NumberFormatException e) {
                    continue;
                }

                Map<Material, Integer> materialCounts = new HashMap<>();
                String[] counts = parts[1].split(",");
                for (String count : counts) {
                    if (!count.isEmpty()) {
                        String[] countParts = count.split("=");
                        if (countParts.length == 2) {
                            try {
                                // An unknown material name throws IllegalArgumentException, and
                                // NumberFormatException is a subclass of it, so a bad name or a
                                // bad number only drops that one pair.
                                Material mat = Material.valueOf(countParts[0].trim());
                                int value = Integer.parseInt(countParts[1].trim());
                                materialCounts.put(mat, value);
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    }
                }
                // The counter moves past loaded ids, so new chunks never reuse them.
                chunkData.put(chunkId, materialCounts);
                chunkIdCounter.accumulateAndGet(chunkId, Math::max);
            }
        } catch (IOException ignored) {
        }
    }

    public void stop() {
        // Already submitted slices still finish, but the pool accepts no new ones after this.
        executor.shutdown();
    }

    /**
     * Chunk objects are the map keys, so the id follows the Chunk object given.
     */
    private int getChunkId(Chunk chunk) {
        // The first call for a chunk hands out the next number; later calls return the same id.
        return chunkIdMapping.computeIfAbsent(chunk, c -> chunkIdCounter.incrementAndGet());
    }
}

package ixsatra.plsNoLag.LagFixes;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Blocks new armor stands in chunks the limiter last counted as full, using counts that may be up
 * to a tick old.
 */
public class ArmorStandListener implements Listener {

    private final ArmorStandLimiter armorStandLimiter;

    public ArmorStandListener(ArmorStandLimiter armorStandLimiter) {
        this.armorStandLimiter = armorStandLimiter;
    }

    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        // Only care about armor stands
        if (event.getEntity() instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) event.getEntity();

            // If chunk is at limit, clear all armor stands in the chunk
            if (armorStandLimiter.isChunkAtLimit(armorStand.getLocation().getChunk())) {
                ArmorStandLimiter.clearArmorStandsInChunk(armorStand.getLocation().getChunk());
                event.setCancelled(true); // Cancel spawn to avoid immediate additions
            }
        }
    }

    @EventHandler
    public void onBlockDispense(BlockDispenseEvent event) {
        ItemStack dispensedItem = event.getItem();

        // Check if the dispenser is trying to spawn an armor stand
        if (dispensedItem.getType() == Material.ARMOR_STAND) {
            Block block = event.getBlock();
            Chunk chunk = block.getChunk();

            // Prevent dispenser from spawning armor stands if the chunk is at the limit
            if (!armorStandLimiter.canDispenserSpawnArmorStand(chunk)) {
                // Cancelling here keeps the item in the dispenser; the spawn handler above still
                // covers armor stands that come from other sources.
                event.setCancelled(true); // Cancel the dispense event
            }
        }
    }
}

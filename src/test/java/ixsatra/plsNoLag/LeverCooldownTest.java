/*
 * Sends player interact events for levers and stone through the plugin manager and checks which
 * ones come back cancelled. A second test builds a LagFixes.LeverCooldown with the plugin and 5
 * and calls its handler directly, without registering it.
 */
package ixsatra.plsNoLag;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class LeverCooldownTest extends PluginTestBase {
    private boolean clickCancelled(Action action, Block block) {
        // The result is read off the event after the plugin manager has dispatched it.
        return server.getPluginManager().callEvent(new PlayerInteractEvent(action, block)).isCancelled();
    }

    private Block block(int x, Material type) {
        Block block = world.getBlockAt(x, 64, 1);
        block.setType(type);
        return block;
    }

    @Test
    void refusesASecondRightClickOnTheSameLeverWithinTheCooldown() {
        Block lever = block(1, Material.LEVER);
        Block otherLever = block(3, Material.LEVER);
        Block stone = block(5, Material.STONE);
        assertFalse(clickCancelled(Action.RIGHT_CLICK_BLOCK, lever));
        // An immediate second right click on the same lever is expected to be cancelled. A left
        // click, another lever and stone are not, so the cooldown is checked per lever block and
        // for right clicks alone.
        assertTrue(clickCancelled(Action.RIGHT_CLICK_BLOCK, lever));
        assertFalse(clickCancelled(Action.LEFT_CLICK_BLOCK, lever));
        assertFalse(clickCancelled(Action.RIGHT_CLICK_BLOCK, otherLever));
        assertFalse(clickCancelled(Action.RIGHT_CLICK_BLOCK, stone));
        // Stone is clicked twice to show that a repeated click on a non-lever block is not
        // refused.
        assertFalse(clickCancelled(Action.RIGHT_CLICK_BLOCK, stone));
    }

    @Test
    void theOtherVersionRefusesTheSecondRightClickInItsHandler() {
        Block lever = block(1, Material.LEVER);
        ixsatra.plsNoLag.LagFixes.LeverCooldown otherVersion = new ixsatra.plsNoLag.LagFixes.LeverCooldown(plugin, 5);
        PlayerInteractEvent first = new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK, lever);
        PlayerInteractEvent second = new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK, lever);
        // Both events go to the same handler instance, so the cooldown that cancels the second one
        // is held in that instance.
        otherVersion.onPlayerInteract(first);
        otherVersion.onPlayerInteract(second);
        assertFalse(first.isCancelled());
        assertTrue(second.isCancelled());
    }
}

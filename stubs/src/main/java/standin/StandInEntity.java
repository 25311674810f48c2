// Stand-in for a Bukkit server's entities (not a real server): a place in a world, movable by the host.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * These entities keep only a location (and an item's stack), without the velocity or dead state of
 * Bukkit entities.
 */
public abstract class StandInEntity implements Entity {
    private volatile Location location;

    protected StandInEntity(Location location) {
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void remove() {
        ((StandInWorld) getWorld()).remove(this);
    }

    /** Host side: moves the entity within its world. */
    public void move(double x, double y, double z) {
        location = getLocation().add(x, y, z);
    }

    public static class ArmorStand extends StandInEntity implements org.bukkit.entity.ArmorStand {
        public ArmorStand(Location location) {
            super(location);
        }
    }

    public static class Arrow extends StandInEntity implements org.bukkit.entity.Arrow {
        public Arrow(Location location) {
            super(location);
        }
    }

    public static class Snowball extends StandInEntity implements org.bukkit.entity.Snowball {
        public Snowball(Location location) {
            super(location);
        }
    }

    public static class Minecart extends StandInEntity implements org.bukkit.entity.Minecart {
        public Minecart(Location location) {
            super(location);
        }
    }

    public static class Player extends StandInEntity implements org.bukkit.entity.Player {
        public Player(Location location) {
            super(location);
        }
    }

    public static class Item extends StandInEntity implements org.bukkit.entity.Item {
        private final ItemStack itemStack;

        public Item(Location location, ItemStack itemStack) {
            super(location);
            this.itemStack = itemStack;
        }

        @Override
        public ItemStack getItemStack() {
            return itemStack;
        }
    }
}

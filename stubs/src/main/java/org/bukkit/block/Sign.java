package org.bukkit.block;

/**
 * Stand-in for the Bukkit API's sign state: a copy of a sign block's 4 lines.
 */
public class Sign {
    private final Block block;
    private final String[] lines;

    Sign(Block block) {
        this.block = block;
        this.lines = block.lines.clone();
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    public boolean update() {
        System.arraycopy(lines, 0, block.lines, 0, lines.length);
        return true;
    }
}

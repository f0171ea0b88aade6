package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a command that a plugin declares in plugin.yml; the server runs it through its
 * executor while the plugin is enabled, and shows its usage when the executor returns false.
 */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            // Bukkit throws a CommandException here instead of messaging the sender.
            sender.sendMessage("Cannot run /" + label + ": " + owner.getName() + " is disabled");
            return false;
        }
        boolean done = executor.onCommand(sender, this, label, args);
        if (!done) {
            // plugin.yml gives no usage, so the usage is the command itself.
            sender.sendMessage("/" + label);
        }
        return done;
    }
}

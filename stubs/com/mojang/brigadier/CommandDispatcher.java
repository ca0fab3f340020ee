// Stand-in for the command library's dispatcher: a tree of literal words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Walks the tree word by word and runs the deepest node's command; unknown input throws. */
    public int execute(String line, S source) {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : line.trim().split("\\s+")) {
            node = children.stream().filter(child -> child.matches(word)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("unknown command"));
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new IllegalArgumentException("unknown command");
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}

// Stand-in for Brigadier's CommandDispatcher: parses a typed line word by word through the registered nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) {
        Map<String, Object> parsed = new HashMap<>();
        String[] words = input.trim().split(" +");
        ArgumentBuilder<S> node = walk(words, words.length, source, parsed);
        if (node == null || node.getCommand() == null) {
            // Brigadier throws CommandSyntaxException for an unknown or incomplete command; this
            // stub throws IllegalArgumentException instead.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, parsed));
    }

    /** Suggestions for the last word; an empty last word lists every next word. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> parsed = new HashMap<>();
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S> node = walk(words, words.length - 1, source, parsed);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        if (node != null) {
            node.listSuggestions(new CommandContext<>(source, parsed), builder);
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S> walk(String[] words, int count, S source, Map<String, Object> parsed) {
        ArgumentBuilder<S> node = root;
        for (int i = 0; i < count && node != null; i++) {
            node = node.child(words[i], source, parsed);
        }
        return node;
    }
}

// Stand-in for Brigadier's literal and argument builders in one class; the built node is the builder itself.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S>> arguments = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;
    private SuggestionProvider<S> suggestions;

    private ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public static <S> ArgumentBuilder<S> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <S> ArgumentBuilder<S> argument(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> argument) {
        arguments.add(argument);
        return this;
    }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> suggests(SuggestionProvider<S> provider) {
        this.suggestions = provider;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The child node the word leads to, or null; an argument stores its parsed value. */
    public ArgumentBuilder<S> child(String word, S source, Map<String, Object> parsed) {
        for (ArgumentBuilder<S> next : arguments) {
            // Children are tried in registration order, and an argument takes any word, so an
            // earlier argument hides a later literal; Brigadier prefers a matching literal.
            if (next.requirement.test(source) && (next.type != null || next.name.equals(word))) {
                if (next.type != null) {
                    parsed.put(next.name, next.type.parse(word));
                }
                return next;
            }
        }
        return null;
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        for (ArgumentBuilder<S> next : arguments) {
            if (!next.requirement.test(context.getSource())) {
                continue;
            }
            if (next.type == null && next.name.startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(next.name);
            } else if (next.suggestions != null) {
                next.suggestions.getSuggestions(context, builder);
            }
        }
    }
}

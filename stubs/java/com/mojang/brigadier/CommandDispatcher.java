// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher: holds the command tree, parses a
// line (space separated) along it, runs the command of the node it ends on and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds (or merges into an existing same-named) top-level command. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (no leading slash) and runs the command it reaches; returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), new Parse<>(source));
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) throw parse.errors.get(0);
            throw CommandSyntaxException.at(parse.reader,
                    parse.nodes.isEmpty() ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
        }
        if (parse.command == null) {
            throw CommandSyntaxException.at(parse.reader, "Unknown or incomplete command, see below for error");
        }
        return parse.command.run(parse.context(input));
    }

    /**
     * Completions for the last word of {@code partialInput} (the text after its last space), in
     * case-insensitive order, from every node the earlier words can lead to and the source may use.
     */
    public List<String> suggest(String partialInput, S source) {
        int start = partialInput.lastIndexOf(ARGUMENT_SEPARATOR_CHAR) + 1;
        Set<String> out = new LinkedHashSet<>();
        collect(root, new StringReader(partialInput), new Parse<>(source), start, out);
        List<String> list = new ArrayList<>(out);
        list.sort(String.CASE_INSENSITIVE_ORDER);
        return list;
    }

    private void collect(CommandNode<S> node, StringReader reader, Parse<S> soFar, int start, Set<String> out) {
        if (reader.getCursor() > start) return;
        if (reader.getCursor() == start) {
            CommandContext<S> context = soFar.context(reader.getString());
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(soFar.source)) continue;
                SuggestionsBuilder builder =
                        new SuggestionsBuilder(reader.getString(), start);
                try {
                    for (Suggestion s : child.listSuggestions(context, builder).join().getList()) out.add(s.getText());
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot suggest here offers nothing
                }
            }
            return;
        }
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(soFar.source)) continue;
            StringReader r = new StringReader(reader);
            Parse<S> next = soFar.copy();
            try {
                Object value = child.parse(r);
                if (!r.canRead() || r.peek() != ARGUMENT_SEPARATOR_CHAR) continue;
                next.add(child, value);
            } catch (CommandSyntaxException e) {
                continue;
            }
            r.skip();
            collect(child, r, next, start, out);
        }
    }

    /**
     * Tries every relevant child at the cursor. Among the ways that parse, prefers one that consumes the
     * whole input, then one without errors, else the first; with none, reports the children's errors.
     */
    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, Parse<S> soFar) {
        List<Parse<S>> potentials = new ArrayList<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(soFar.source)) continue;
            StringReader reader = new StringReader(original);
            Parse<S> context = soFar.copy();
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.at(reader,
                            "Expected whitespace to end one argument, but found trailing data");
                }
                context.add(child, value);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                context.reader = reader;
                potentials.add(context);
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.comparing((Parse<S> p) -> p.reader.canRead()).thenComparing(p -> !p.errors.isEmpty()));
            return potentials.get(0);
        }
        soFar.reader = original;
        soFar.errors = errors;
        return soFar;
    }

    /** A (partial) parse: the nodes and argument values read so far, where it stopped and why. */
    private static final class Parse<S> {
        final S source;
        final Map<String, Object> arguments = new LinkedHashMap<>();
        final List<CommandNode<S>> nodes = new ArrayList<>();
        Command<S> command;
        StringReader reader;
        List<CommandSyntaxException> errors = List.of();

        Parse(S source) {
            this.source = source;
        }

        Parse<S> copy() {
            Parse<S> p = new Parse<>(source);
            p.arguments.putAll(arguments);
            p.nodes.addAll(nodes);
            p.command = command;
            return p;
        }

        void add(CommandNode<S> node, Object value) {
            nodes.add(node);
            command = node.getCommand();
            if (node instanceof ArgumentCommandNode && value != null) arguments.put(node.getName(), value);
        }

        CommandContext<S> context(String input) {
            return new CommandContext<>(source, input, arguments, command, nodes);
        }
    }
}

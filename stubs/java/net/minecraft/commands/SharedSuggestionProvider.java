// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider: what a command source offers to
// completions (player names, permission), plus helpers that filter candidates by the typed text.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    boolean hasPermission(int level);

    /**
     * True when {@code text} starts with {@code typed}, or one of its '_'-separated parts does
     * (so "ball" matches "fire_ball"); both lower-cased by the caller.
     */
    static boolean matchesSubStr(String typed, String text) {
        for (int i = 0; ; ) {
            if (text.startsWith(typed, i)) return true;
            i = text.indexOf('_', i) + 1;
            if (i == 0) return false;
        }
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : candidates) {
            if (matchesSubStr(typed, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        return suggest(java.util.Arrays.asList(candidates), builder);
    }

    /**
     * Suggests ids ("namespace:path"). With a ':' typed the whole id must match; otherwise the
     * namespace or the path may.
     */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        boolean full = typed.indexOf(':') >= 0;
        for (ResourceLocation id : ids) {
            boolean match = full
                    ? matchesSubStr(typed, id.toString())
                    : matchesSubStr(typed, id.getNamespace()) || matchesSubStr(typed, id.getPath());
            if (match) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggestResource(ids::iterator, builder);
    }
}

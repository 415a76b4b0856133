/*
 * Maps where a dragged item came from and where it landed to the action to take. Installed spells
 * reorder on the grid unless a search is active, and uninstall on the Learned tab or outside.
 * Learned spells install only on the Installed tab. Every other pairing gives NONE.
 */
package com.obretia.nomorespellbooks.logic;

public final class DropRules {
    private DropRules() {}

    public enum Source { INSTALLED, LEARNED, LEARN, TEACH }

    public enum Target { GRID, TAB_INSTALLED, TAB_LEARNED, TAB_LEARN, TAB_TEACH, OUTSIDE, NONE }

    public enum Action { REORDER, INSTALL, UNINSTALL, LEARN, NONE }

    public static Action of(Source source, Target target, boolean searching) {
        return switch (source) {
            case INSTALLED -> switch (target) {
                case GRID -> searching ? Action.NONE : Action.REORDER;
                case TAB_LEARNED, OUTSIDE -> Action.UNINSTALL;
                default -> Action.NONE;
            };
            case LEARNED -> target == Target.TAB_INSTALLED ? Action.INSTALL : Action.NONE;
            // Dropping a learnable spell on the Learned tab learns it.
            case LEARN -> target == Target.TAB_LEARNED ? Action.LEARN : Action.NONE;
            // Teach rows have no drop targets.
            case TEACH -> Action.NONE;
        };
    }
}

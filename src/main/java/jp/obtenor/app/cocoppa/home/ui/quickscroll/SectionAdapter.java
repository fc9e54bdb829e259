package jp.obtenor.app.cocoppa.home.ui.quickscroll;

/**
 * An adapter whose list is cut into sections (letters, dates): it gives the first list position
 * of a section. Adapters name this either getSectionIndex or getSectionPosition; each implements
 * one, and the other answers through it.
 */
public interface SectionAdapter {

    default int getSectionIndex(int section) {
        return getSectionPosition(section);
    }

    default int getSectionPosition(int section) {
        return getSectionIndex(section);
    }
}

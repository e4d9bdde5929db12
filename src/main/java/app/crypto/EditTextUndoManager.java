/*
 * Records each change to a TextView as a TextEdit holding its start, the removed text and the
 * inserted text, and replays those edits to undo or redo. A HistoryTextWatcher feeds EditHistory,
 * whose index splits applied edits from undone ones. undo and redo move that index and write the
 * edit back into the Editable. While they write, ignoreChanges is true, so the watcher does not
 * record the replay as a new edit.
 */
package app.crypto;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.LinkedList;

public class EditTextUndoManager {
    private TextView textView;
    private boolean ignoreChanges = false;
    private HistoryTextWatcher watcher;
    private EditHistory history;
    public EditTextUndoManager(TextView view) {
        textView = view;
        history = new EditHistory();
        watcher = new HistoryTextWatcher();
        textView.addTextChangedListener(watcher);
    }
    public boolean canUndo() {
        return (history.index > 0);
    }
    public boolean canRedo() {
        // Edits at or after index have been undone and can be applied again.
        return (history.index < history.edits.size());
    }
    public void redo() {
        TextEdit textEdit = history.next();
        if (textEdit == null) {
            return;
        }
        Editable editable = textView.getEditableText();
        int start = textEdit.start;
        // Redo puts the edit's inserted text back over the span that held its removed text: with
        // start 3, removed "ab" and inserted "xyz", it replaces 3..5 by "xyz" and puts the cursor
        // at 6.
        int length = (textEdit.removed != null) ? textEdit.removed.length() : 0;
        int end = start + length;
        ignoreChanges = true; editable.replace(start, end, textEdit.inserted);
        ignoreChanges = false;
        // Clears every underline span in the whole text, not only in the edited range.
        UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
        for (UnderlineSpan span : spans) {
            editable.removeSpan(span);
        }
        int index = start + ((textEdit.inserted != null) ? textEdit.inserted.length() : 0);
        Selection.setSelection(editable, index);
    }
    public void undo() {
        TextEdit textEdit = history.previous();
        if (textEdit == null) {
            return;
        }
        Editable editable = textView.getEditableText();
        int start = textEdit.start;
        // Undo is the mirror of redo: the same edit replaces 3..6 ("xyz") by "ab" and leaves the
        // cursor at 5.
        int length = (textEdit.inserted != null) ? textEdit.inserted.length() : 0;
        int end = start + length;
        ignoreChanges = true; editable.replace(start, end, textEdit.removed);
        ignoreChanges = false;
        UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
        for (UnderlineSpan span : spans) {
            editable.removeSpan(span);
        }
        int index = start + ((textEdit.removed != null) ? textEdit.removed.length() : 0);
        Selection.setSelection(editable, index);
    }


    private final class HistoryTextWatcher implements TextWatcher {
        private CharSequence beforeText;
        private CharSequence afterText;

        public HistoryTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (ignoreChanges) {
                return;
            }
            // Keeps the count characters about to be replaced; onTextChanged for the same change
            // pairs them with the new text, so this callback must fire first.
            beforeText = s.subSequence(start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ignoreChanges) {
                return;
            }
            afterText = s.subSequence(start, start + count);

            // Every recorded change, even a single typed character, becomes its own history entry.
            history.add(new TextEdit(start, beforeText, afterText));

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    private static final class TextEdit {

        private final CharSequence inserted;
        private final CharSequence removed;
        private final int start;

        public TextEdit(int start, CharSequence beforeChange, CharSequence afterChange) {
            this.start = start;
            this.removed = beforeChange;
            this.inserted = afterChange;
        }
    }

    private static final class EditHistory {
        private final LinkedList<TextEdit> edits = new LinkedList<>();
        private int index = 0;
        private int limit = -1;


        private void add(TextEdit edit) {
            // A new edit made after undos drops every undone edit, so those edits can no longer be
            // redone.
            while (edits.size() > index) {
                edits.removeLast();
            }
            edits.add(edit);
            index++;

            // limit starts at -1 and nothing here changes it, so trim is not called and every edit
            // is kept.
            if (limit >= 0) {
                trim();
            }
        }

        private TextEdit next() {
            if (index >= edits.size()) {
                return null;
            }
            TextEdit edit = edits.get(index);
            index++;
            return edit;
        }

        /**
         * get previous TextEdit, or null when at the start of history
         */
        private TextEdit previous() {
            if (index == 0) {
                return null;
            }
            index--;
            return edits.get(index);
        }

        /**
         * trim history to keep only limited number of edits in memory, allowing limited undo/redos
         */
        private void trim() {
            // Removes the oldest edits and moves index down with each one, so it still points just
            // after the same edit; index is clamped at 0 when undone edits are among those
            // removed.
            while (edits.size() > limit) {
                edits.removeFirst();
                index--;
            }
            if (index < 0) index = 0;
        }
    }

}

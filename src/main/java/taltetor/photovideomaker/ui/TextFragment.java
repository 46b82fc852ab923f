/*
 * Panel with a text field and an add button. The button hands the EditText itself, not a copy of
 * its text, to the hosting EditorActivity's addStickerText.
 */
package taltetor.photovideomaker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import taltetor.photovideomaker.R;

/** A text box whose text becomes a sticker. */
public class TextFragment extends PanelFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        // Final so the click listener can capture it. The field's contents are read only when the
        // button is pressed.
        final EditText etText = view.findViewById(R.id.etText);
        view.findViewById(R.id.btnAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditor().addStickerText(etText);
            }
        });
        return view;
    }
}

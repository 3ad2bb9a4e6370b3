package br.com.selteren.cpmtracking.dasadomiciliar.ui.edittext;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Binds a character limit to an EditText and shows the remaining count in a TextView; the limit is
 * enforced by a length filter, so the counter never goes below zero through typing.
 */
public class EditTextLimiteChar {

    private final EditText mEdit;
    private final TextView mTextLimit;
    private final int mLimit;

    public EditTextLimiteChar(EditText mEdit, TextView mTextLimit, int mLimiteChar) {
        this.mEdit = mEdit;
        this.mTextLimit = mTextLimit;
        this.mLimit = mLimiteChar;

        //Seta o limite máximo de char
        mTextLimit.setText(String.valueOf(mLimiteChar));
        //Seta o máximo de caracter do EditText
        setEditTextMaxLength();

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so with a limit of 100 and 30 typed characters the
                // counter shows 70.
                //Subtrai o limite máximo pelo tamanho do texto digitao
                mTextLimit.setText(String.valueOf(mLimiteChar - s.length()));
            }
        });
    }

    /**
     * Replaces every filter already set on the EditText with this single length filter.
     */
    public void setEditTextMaxLength() {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(mLimit);
        mEdit.setFilters(filterArray);
    }

    /**
     * The text is trimmed, so it can be shorter than what the counter counted.
     */
    public String getText(){
        try {
            return mEdit.getText().toString().trim();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * The error is shown on the counter TextView, not on the EditText.
     */
    public void setError(String mensagem){
        mTextLimit.setError(mensagem);
    }

}

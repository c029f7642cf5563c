/*
 * Shows a full-screen translucent dialog with a title and one edit text for entering text.
 * onCreate builds the views, maps the integer codes for input mode, input flag and action key onto
 * InputType and EditorInfo values, and applies any length limit. It then schedules FocusEditTask
 * to focus the field and raise the keyboard. It also installs EditorActionHandler, which reports
 * the text and closes the dialog. Those two helpers share showKeyboard and hideKeyboard.
 */
package org.evtevel.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevel.extend.DYUtility;

public class TextInputDialog extends Dialog {
	private final String title;
	private final String text;
	//@描述：文本输入类型
	private final int inputType;
	private final int inputClass;
	private final int maxLength;
	private final int imeAction;
	/**
	 * Codes 0 to 6 select the input mode. Final fields with constant initialisers are constant
	 * variables, and that is what lets them serve as case labels below.
	 */
	private final int modeAny = 0;
	private final int modeEmailAddr = 1;
	private final int modeNumeric = 2;
	private final int modePhoneNumber = 3;
	private final int modeUrl = 4;
	private final int modeDecimal = 5;
	private final int modeSingleLine = 6;

	/**
	 * Codes 0 to 4 for inputClass; each adds one InputType variation or flag.
	 */
	private final int flagPassword = 0;
	private final int flagNoSuggestions = 1;
	private final int flagCapSentences = 2;
	private final int flagAutoCorrect = 3;
	private final int flagCapCharacters = 4;
	
	/**
	 * Codes 0 to 4 for the keyboard action key; any other code falls back to IME_ACTION_NONE.
	 */
	private final int returnDefault = 0;
	private final int returnDone = 1;
	private final int returnSend = 2;
	private final int returnSearch = 3;
	private final int returnGo = 4;
	
	private int inputFlags;
	private int inputClassFlags;
	private boolean passwordMode;

	private TextView titleView;
	/**
	 * Package-visible so FocusEditTask and EditorActionHandler can reach it; it stays null until
	 * onCreate.
	 */
	EditText editText;

	public TextInputDialog(
			final Context context, 
			final String title, 
			final String text, 
			final int inputType, 
			final int inputClass, 
			//@描述：手机键盘类型
			final int _ImeAction, 
			final int maxLength) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.title = title;
		this.text = text;
		this.inputType = inputType;
		this.inputClass = inputClass;
		this.imeAction = _ImeAction;
		this.maxLength = maxLength;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
        // An alpha of 0x80 over black dims whatever lies behind the dialog by about half.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));
        
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout.LayoutParams layoutPrm = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, 
        		LinearLayout.LayoutParams.FILL_PARENT);
        
        titleView = new TextView(getContext());
        LinearLayout.LayoutParams titlePrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePrm.leftMargin = titlePrm.rightMargin = DYUtility.dpToPx(getContext(), 10);
        
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        
        layout.addView(titleView, titlePrm);
                
        editText = new EditText(getContext());
        
        LinearLayout.LayoutParams editPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editPrm.leftMargin = editPrm.rightMargin = DYUtility.dpToPx(getContext(), 10);
        layout.addView(editText, editPrm);
                
        this.setContentView(layout, layoutPrm);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        titleView.setText(title);
        
        editText.setText(text);

        int imeFlags = editText.getImeOptions();
		 //@描述：添加参数到键盘的显示
        imeFlags |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        editText.setImeOptions(imeFlags);
        imeFlags = editText.getImeOptions();
        
        //type
        //InputType、InputFilter、TextWatcher这些都是控制EditText行为
        //设置文本的类型  
        switch (inputType) {
		// An inputType outside 0 to 6 leaves inputFlags unchanged, which is 0 on first creation.
		case modeAny:
			inputFlags = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		case modeEmailAddr:
			inputFlags = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_CLASS_TEXT;
			break;
		case modeNumeric:
			inputFlags = InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_CLASS_NUMBER;
			break;
		case modePhoneNumber:
			inputFlags = InputType.TYPE_CLASS_PHONE;
			break;
		case modeUrl:
			inputFlags = InputType.TYPE_TEXT_VARIATION_URI
					| InputType.TYPE_CLASS_TEXT;
			break;
		case modeDecimal:
			inputFlags = InputType.TYPE_CLASS_NUMBER
	        		| InputType.TYPE_NUMBER_FLAG_SIGNED
	        		| InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case modeSingleLine:
			inputFlags = InputType.TYPE_CLASS_TEXT;
			break;
		}

        if (passwordMode) {
        	inputFlags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        
        // This first call uses inputClassFlags as it stands before the switch below; the call
        // after that switch applies the final value. For example, inputType 1 with inputClass 0
        // ends as TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
        // TYPE_TEXT_VARIATION_PASSWORD.
        editText.setInputType(this.inputFlags|this.inputClassFlags);
        
        //class
        switch (inputClass) {
		case flagPassword:
			inputClassFlags = InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT;
			break;
		case flagNoSuggestions:
			inputClassFlags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case flagCapSentences:
			inputClassFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case flagAutoCorrect:
			inputClassFlags = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			break;
		case flagCapCharacters:
			inputClassFlags = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		}

        editText.setInputType(this.inputFlags|this.inputClassFlags);
        
        switch (imeAction) {
        case returnDefault:
        	editText.setImeOptions(imeFlags|EditorInfo.IME_ACTION_NONE);
        	break;
        case returnDone:
            editText.setImeOptions(imeFlags|EditorInfo.IME_ACTION_DONE);
        	break;
        case returnSend:
            editText.setImeOptions(imeFlags|EditorInfo.IME_ACTION_SEND);
        	break;
        case returnSearch:
            editText.setImeOptions(imeFlags|EditorInfo.IME_ACTION_SEARCH);
        	break;
        case returnGo:
            editText.setImeOptions(imeFlags|EditorInfo.IME_ACTION_GO);
        	break;
	    default:  
	    	editText.setImeOptions(imeFlags|EditorInfo.IME_ACTION_NONE);
	    	break;
        }
        
        //max length
        if (maxLength > 0) {
        	editText.setFilters(new InputFilter[] {
            	    new InputFilter.LengthFilter(maxLength)
            	});
        }
        
    	// The new Handler binds to the looper of the thread running onCreate, so FocusEditTask
    	// runs there about 200 ms later rather than during creation.
    	new Handler().postDelayed(new FocusEditTask(this), 200);
        
        editText.setOnEditorActionListener(new EditorActionHandler(this));
    }
    
    /**
     * Both helpers fetch InputMethodManager from the dialog's context on each call. hideKeyboard
     * needs the edit text attached to a window so it can get the window token.
     */
    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.showSoftInput(editText, 0);
    }
    
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}

/*
 * Edit panel for one text item on the collage canvas. Its four tabbed pages (edit, color, align,
 * copy) are switched by a BottomButtonController over a view flipper, and it also has close and
 * palette buttons. onCreateView builds every control and wires its clicks. Changes go straight to
 * the CanvasTextView held in canvasText, and edit, copy and close are also reported to the
 * TextActionListener. setCanvasText rebinds the panel to another text, syncing the color row,
 * palette mask, font selection and alignment icons. Index 10 is out of range for the four buttons,
 * so selectTab(10) closes every page.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asterplay.photocollage.R;
import com.evlalix.fotocollage.utils.SolidViewFlipper;
import com.evlalix.fotocollage.views.canvastext.CanvasTextView;
import com.evlalix.fotocollage.views.horizontalpage.HorizontalPageLayoutManager;
import com.evlalix.fotocollage.views.horizontalpage.PageSnapHelper;

import util.BitmapUtils;
import util.LogUtil;

public class TextEditFragment extends Fragment {

	/**
	 * The font list is empty, so fontPages computes to 0 and the page hint row is hidden.
	 */
	private final String[] fontNames = new String[0];

	private static final String TAG = TextEditFragment.class.getSimpleName();
	private Context context;
	private LinearLayout fontSelectHint;
	private ImageView paletteMask;

	private RecyclerView colorRecyclerView;
	private HorizontalButtonAdapter colorAdapter;

	private RecyclerView fontRecyclerView;
	private FontPickerAdapter fontAdapter;

	private ImageView alignLeftButton;
	private ImageView alignCenterButton;
	private ImageView alignRightButton;

	
	private FotoBottomButton[] bottomButtons;
	private SolidViewFlipper viewFlipper;

	private TextActionListener listener;
	private BottomButtonController buttonController;
	private CanvasTextView canvasText;
	public interface TextActionListener {
		void onEdit(CanvasTextView text);
		void onCopy(CanvasTextView text);
		void onClose(CanvasTextView text);
	}

	/**
	 * canvasText must be set before any control is clicked, because the color, align and font
	 * handlers use it without a null check.
	 */
	public TextEditFragment(Context ctx, CanvasTextView text) {
		super();
		context = ctx;
		canvasText = text;
	}

	/**
	 * For the framework, which recreates the panel after a restart; it has no text until
	 * setCanvasText.
	 */
	public TextEditFragment() {
		this(null, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Replaces the context given to the constructor with the one the framework attaches.
		this.context = context;
	}

	private void applyColor(int color) {
		LogUtil.v(0, TAG, "PickedColor "+ Integer.toHexString(color));
		// Passes true here and false for preset colors in onColorReleased. The preset row's
		// selection is cleared so that no swatch appears picked while the palette mask is shown.
		canvasText.setTextColor(color, true);
		colorAdapter.clearSelection(); // custom color picked
		paletteMask.setVisibility(View.VISIBLE);
	}

	private void showColorPicker(View clickedView) {
		// The dialog opens with the text's current color.
		ColorPickerDialog picker = new ColorPickerDialog(requireActivity());
		picker .withListener(this::applyColor)
				.withColor(canvasText.getTextColor())
				.show();
	}

	private void alignLeft(View clickedView) {
		canvasText.setTextAlign(Gravity.LEFT);
		updateAlignButtons();
	}

	private void alignCenter(View clickedView) {
		canvasText.setTextAlign(Gravity.CENTER);
		updateAlignButtons();
	}

	private void selectTab(int clickedIndex) {
		LogUtil.v(0, TAG, "selectTab index "+ clickedIndex);
		buttonController.selectButton(clickedIndex);
	}


	private void updateAlignButtons() {
			// These guards let the method run before the view exists or without a text. Only
			// alignRightButton is tested, because onCreateView assigns all three buttons together.
			if (canvasText == null) {
				LogUtil.v(0, TAG, "setAlignButtonState textview is null");
				return;
			}
			if (alignRightButton == null) {
				LogUtil.v(0, TAG, "setAlignButtonState button is null");
				return;
			}
			int align = canvasText.getTextAlign();
			// An align value other than these three leaves the icons unchanged.
			if(align == Gravity.LEFT){
				alignLeftButton.setImageResource(R.mipmap.ic_text_align_left_on);
				alignCenterButton.setImageResource(R.mipmap.ic_text_align_center_off);
				alignRightButton.setImageResource(R.mipmap.ic_text_align_right_off);
			}else if(align == Gravity.CENTER){
				alignLeftButton.setImageResource(R.mipmap.ic_text_align_left_off);
				alignRightButton.setImageResource(R.mipmap.ic_text_align_right_off);
				alignCenterButton.setImageResource(R.mipmap.ic_text_align_center_on);
			}else if(align == Gravity.RIGHT){
				alignLeftButton.setImageResource(R.mipmap.ic_text_align_left_off);
				alignCenterButton.setImageResource(R.mipmap.ic_text_align_center_off);
				alignRightButton.setImageResource(R.mipmap.ic_text_align_right_on);
			}
	}

	/**
	 * Edit and copy open their tab and then notify the listener, while color and align only switch
	 * tabs.
	 */
	private void onEditClick(View clickedView) {
		selectTab(0);
		if (listener != null)
			listener.onEdit(canvasText);
	}

	private void onColorClick(View clickedView) {
		selectTab(1);
	}

	private void alignRight(View view) {
		canvasText.setTextAlign(Gravity.RIGHT);
		updateAlignButtons();
	}

	/**
	 * Preset color picked from the row. pos and style are not used.
	 */
	private void onColorReleased(int pos, int color, int style) {
		canvasText.setTextColor(color, false);
		paletteMask.setVisibility(View.INVISIBLE);
	}


	/**
	 * Turns the dot at index white and gives the others the normal color. For example, with 3
	 * pages and index 1, dot 1 is white and dots 0 and 2 are dimmed.
	 */
	private void onFontPageChanged(int pages, FrameLayout[] hints, int index) {
		LogUtil.v(0, TAG, "OnPageChangeListener index " + index);
		for (int i = 0; i < pages; ++i) {
			((ImageView)hints[i].findViewById(R.id.iv_color_select_hint)).setColorFilter(getResources().getColor(i == index? R.color.white : R.color.collage_background_image_normal_color));
		}
	}

	private void onAlignClick(View clickedView) {
		selectTab(2);
	}

	private void onCopyClick(View clickedView) {
		selectTab(3);
		if (listener != null)
			listener.onCopy(canvasText);
	}

	/**
	 * Close only notifies the listener and leaves the tabs as they are.
	 */
	private void onCloseClick(View clickedView) {
		if (listener != null)
			listener.onClose(canvasText);
	}

	private static void onDividerClick(View clickedView) {
		LogUtil.v(0, TAG, "Divide line clicked");
	}

	public void setListener(TextActionListener listener)
	{
		this.listener = listener;
	}

	public void setCanvasText(CanvasTextView text)
	{
		canvasText = text;
		if(canvasText == null)
			return;
		// The adapters exist only after onCreateView. Before that, only canvasText is stored, and
		// the align update returns early on the null button.
		if (colorAdapter != null) {
			colorAdapter.selectByValue(canvasText.getTextColor());
			// Restores the mask from the text: visible for a custom color, hidden for a preset
			// one.
			if(canvasText.hasCustomColorSet()) {
				paletteMask.setVisibility(View.VISIBLE);
			} else {
				paletteMask.setVisibility(View.INVISIBLE);
			}
		}
		if (fontAdapter != null) {
			fontAdapter.selectFont(canvasText.getTextFont());
		}
		updateAlignButtons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_text, container, false);

		viewFlipper = v.findViewById(R.id.recyclerview_container);

		LinearLayout fontSelectContainer = (LinearLayout) v.findViewById(R.id.text_font_select_container);
		fontSelectHint = (LinearLayout) v.findViewById(R.id.text_font_select_hint);

		// Setup Bottom menu
		
		bottomButtons = new FotoBottomButton[4];

		bottomButtons[0]=v.findViewById(R.id.button_edit);
		bottomButtons[0].setOnClickListener(this::onEditClick);

		bottomButtons[1]=v.findViewById(R.id.button_color);
		bottomButtons[1].setOnClickListener(this::onColorClick);
		
		bottomButtons[2]=v.findViewById(R.id.button_align);
		bottomButtons[2].setOnClickListener(this::onAlignClick);

		bottomButtons[3]=v.findViewById(R.id.button_copy);
		bottomButtons[3].setOnClickListener(this::onCopyClick);

		// Tab indices 0 to 3 map to these four buttons in array order.
		buttonController = new BottomButtonController(getContext(), bottomButtons, viewFlipper);
		
		// Edit panel options


		(v.findViewById(R.id.button_close)).setOnClickListener(this::onCloseClick);
		(v.findViewById(R.id.divide_line)).setOnClickListener(TextEditFragment::onDividerClick);

		(v.findViewById(R.id.button_palette)).setOnClickListener(this::showColorPicker);

		paletteMask = v.findViewById(R.id.button_palette_mask);

		alignLeftButton = v.findViewById(R.id.panel_inputflow_left);
		alignLeftButton.setOnClickListener(this::alignLeft);
		alignCenterButton = v.findViewById(R.id.panel_inputflow_center);
		alignCenterButton.setOnClickListener(this::alignCenter);
		alignRightButton = v.findViewById(R.id.panel_inputflow_right);
		alignRightButton.setOnClickListener(this::alignRight);

		colorAdapter = new HorizontalButtonAdapter(context, BitmapUtils.colors, null, null,
				getResources().getColor(R.color.text_colorpick_normal),
				getResources().getColor(R.color.text_colorpick_press), 2, true, new int[]{1});
		// The listener passes style first, and the lambda reorders the arguments for
		// onColorReleased.
		colorAdapter.setListener((style, position, color) -> onColorReleased(position, color, style));

		// The row starts with swatch 0 selected, until setCanvasText selects the text's own color.
		colorAdapter.setSelectedPosition(0);

		LinearLayoutManager colorPickerLayoutManager = new LinearLayoutManager(context);
		colorPickerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		colorRecyclerView = v.findViewById(R.id.RecyclerView_color);
		colorRecyclerView.setLayoutManager(colorPickerLayoutManager);
		colorRecyclerView.setAdapter(colorAdapter);

		// Font style selector

		fontAdapter = new FontPickerAdapter(context, fontNames,
				getResources().getColor(R.color.collage_normal_color),
				getResources().getColor(R.color.collage_press_color));
		fontAdapter.setOnFontClickListener(new FontPickerAdapter.FontClickListener() {
			@Override
			public void onFontClick(View clickedView, int index) {
				// index picks from fontNames, the same array handed to the adapter.
				canvasText.setTextFont(fontNames[index]);
			}
		});
		fontAdapter.setSelectedPosition(0);

		HorizontalPageLayoutManager fontPickerLayoutManager = new HorizontalPageLayoutManager(3, 2);

		fontRecyclerView = v.findViewById(R.id.RecyclerView_font);
		fontRecyclerView.setLayoutManager(fontPickerLayoutManager);
		fontRecyclerView.setAdapter(fontAdapter);

		// The count rounds up by groups of six. For example, 7 fonts give 12 / 6 = 2 pages, 6
		// fonts give 1 page and 0 fonts give 0 pages.
		int fontPages = (fontNames.length + 5) / 6;

		// With one page or none, no hint dots are added and no snap helper is attached.
		if ( fontPages <= 1)
			fontSelectHint.setVisibility(View.GONE);
		else {
			FrameLayout[] tabViews = new FrameLayout[fontPages];
			for (int i = 0; i < tabViews.length; ++i) {
				// The first dot starts white to match page 0.
				tabViews[i] = (FrameLayout)inflater.inflate(R.layout.item_color_select_hint, null);
				((ImageView)tabViews[i].findViewById(R.id.iv_color_select_hint)).setColorFilter(getResources().getColor(i==0 ? R.color.white : R.color.collage_background_image_normal_color));
				fontSelectHint.addView(tabViews[i]);
			}

			PageSnapHelper pageSnapHelper = new PageSnapHelper();
			pageSnapHelper.attachTo(fontRecyclerView);
			pageSnapHelper.setOnPageChangeListener(index ->
					TextEditFragment.this.onFontPageChanged(fontPages, tabViews, index));
		}

		// Sets the alignment icons for a text passed to the constructor; without one, the method
		// returns early.
		updateAlignButtons();

		// hide edit options page by default
		selectTab(10);
		return v;
	}

	public int getSelectedTab(){
		// Reports and closes in one call: it returns the open tab index, or -1, and then closes
		// the panel.
		int oldSelect = buttonController.getSelectedIndex();
		selectTab(10);
		return oldSelect;
	}

	/**
	 * True when a tab was open (index 0 or above); the panel is then closed.
	 */
	public boolean closeTabIfOpen() {
		if(buttonController.getSelectedIndex()>=0) {
			selectTab(10);
			return true;
		}
		return false;
	}
}

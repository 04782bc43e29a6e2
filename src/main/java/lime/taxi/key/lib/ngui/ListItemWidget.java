/*
 * A reusable list row that shows an optional header, a first line with an optional addition, an
 * optional second line, and a leading icon, chevron and favorite mark. The constructor inflates
 * the row layout, applies the styled attributes and the theme text colors, then sets the row's
 * height. Every setter that changes what is visible calls recalDiemnsions, which picks the top
 * margin and minimum height from which views are visible. setAddress fills the row from an
 * IAddressListItem and stores that item as the view tag, so click handlers can read it back.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.address.IAddressListItem;

public class ListItemWidget extends LinearLayout {

	private TextView tvFirstLine;
	private TextView tvFirstLineAdd;
	private TextView tvSecondLine;
	private TextView tvHeaderLine;
	private View frIconContainer;
	private ImageView ivIcon;
	private ImageView ivChevron;
	private ImageView ivFavorited;
	private LinearLayout container;							// заметьте: тут надо LL, а не RL


	/**
	 * Passes no attribute set, so every styled attribute falls back to its default: text lines are
	 * null, the icons are absent and the favorite mark is off until setAddress fills them.
	 */
	public static ListItemWidget newInstance(Context context, IAddressListItem address) {
		ListItemWidget res = new ListItemWidget(context, null);
		res.setAddress(address);
		return res;
	}

    /**
     * A convertView that is a ListItemWidget is refilled in place. Anything else, including null,
     * yields a new row.
     */
    public static ListItemWidget newInstanceWithChevroneRecycle(Context context, IAddressListItem address, View convertView) {
        ListItemWidget listItem;
        if (convertView != null && convertView instanceof ListItemWidget) {
            listItem = (ListItemWidget) convertView;
            listItem.setAddress(address);
        } else {
            listItem = ListItemWidget.newInstance(context, address);
            // Only new rows get the chevron here. Recycled rows keep the chevron they already had.
            listItem.setChevronIcon(listItem.getResources().getDrawable(R.drawable.ic_chevron_right_black_18dp));
        }
        return listItem;
    }

    public void setAddress(IAddressListItem address) {
        setFirstLine(address.getFirstLine());
        setSecondLine(address.getSecondLine());

        // An item without an icon hides the icon view, and recalDiemnsions then reacts to that.
        if( address.getIcon() != null )
        	setIcon(this.getResources().getDrawable( address.getIcon() ));
        else
        	setIcon(null);
        
		setFavorited(address.isFavorited());
        // The tag is the source item itself, so listeners such as frmAddressDetail's can check its
        // concrete type.
        setTag(address);
    }

    /**
     * Holds the theme text color read in the constructor, so setFirstLineTextColor(null) can
     * restore it.
     */
    private int defaultColorTextFirstLine;

    public ListItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with this widget as the parent, so the row's views become its
        // children.
        inflater.inflate(R.layout.listitem2lineicon, this);

        tvFirstLine = (TextView) findViewById(R.id.tvFirstLine);
        tvFirstLineAdd = (TextView) findViewById(R.id.tvFirstLineAdd);
        tvSecondLine = (TextView) findViewById(R.id.tvSecondLine);
        tvHeaderLine = (TextView) findViewById(R.id.tvHeaderLine);
        frIconContainer = (View) findViewById(R.id.frIconContainer);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        ivChevron = (ImageView) findViewById(R.id.ivChevron);
		ivFavorited = (ImageView) findViewById(R.id.ivFavorited);
        // All views must be looked up before the setters below run, because each setter calls
        // recalDiemnsions, which reads ivIcon, tvHeaderLine, tvSecondLine, frIconContainer and
        // container.
        container = (LinearLayout) findViewById(R.id.rlListItem);

        // getString and getDrawable read by index, so 0 to 6 follow the order of the attributes in
        // the ListItemWidget styleable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ListItemWidget, 0, 0);
        try {
            setFirstLine(ta.getString(0) );
            setFirstLineAdd(ta.getString(1) );
            setSecondLine(ta.getString(2));
            setHeaderLine(ta.getString(3));
            setIcon(ta.getDrawable(4));
            setChevronIcon(ta.getDrawable(5));
			setFavorited(ta.getBoolean(6, false));
        } finally {
            ta.recycle();
        }

        // определие атрибутов текста в теме
        int[] attrsT = new int[]{ android.R.attr.textColorSecondary, android.R.attr.textColor };
        // Indices in this array follow attrsT: 0 is the theme's secondary text color and 1 is its
        // main text color. Each falls back to Black when the theme does not set it.
        ta = context.obtainStyledAttributes(attrs, attrsT, 0, 0);
        try {
            defaultColorTextFirstLine = ta.getColor(1, getResources().getColor(R.color.Black) );
            setFirstLineTextColor(null);
            tvFirstLineAdd.setTextColor(defaultColorTextFirstLine);


            int defaultColorTextSecondLine = ta.getColor(0, getResources().getColor(R.color.Black) );
            tvSecondLine.setTextColor(defaultColorTextSecondLine);
            tvHeaderLine.setTextColor(defaultColorTextSecondLine);

            // Both icons are tinted with the secondary text color and take its alpha channel as
            // their opacity.
            ivIcon.setColorFilter(defaultColorTextSecondLine);
            ivIcon.setAlpha(Color.alpha(defaultColorTextSecondLine));
            ivChevron.setColorFilter(defaultColorTextSecondLine);
            ivChevron.setAlpha(Color.alpha(defaultColorTextSecondLine));

        } finally {
            ta.recycle();
        }

        // The selectable background is applied only when no background came from the layout
        // attributes.
        if (getBackground() == null)
            setBackgroundResource(R.drawable.selectable_background);

        recalDiemnsions();
    }

	private void setFavorited(boolean favorited)
	{
		// GONE, not INVISIBLE, so a hidden mark takes no space.
		ivFavorited.setVisibility(favorited? VISIBLE : GONE);
	}

    public void setFirstLine(String text) {
        tvFirstLine.setText(text);
        recalDiemnsions();
    }

    /**
     * singleLine is unboxed, so a null value throws.
     */
    public void setFirstLine(String text, Boolean singleLine) {
        tvFirstLine.setSingleLine(singleLine);
        setFirstLine(text);
    }

    public void setFirstLineAdd(String text) {
        tvFirstLineAdd.setText(text);
        recalDiemnsions();
    }

    public void setSecondLine(String text) {
        // A null or empty text hides the line and clears it, which can change the height class
        // chosen in recalDiemnsions.
        if(text == null || "".equals(text)) {
            tvSecondLine.setVisibility(GONE);
            tvSecondLine.setText(null);
        } else {
            tvSecondLine.setVisibility(VISIBLE);
            tvSecondLine.setText(text);
        }
        recalDiemnsions();
    }

    public void setHeaderLine(String text) {
        if(text == null || "".equals(text)) {
            tvHeaderLine.setVisibility(GONE);
            tvHeaderLine.setText(null);
        } else {
            tvHeaderLine.setVisibility(VISIBLE);
            tvHeaderLine.setText(text);
        }
        recalDiemnsions();
    }

    /**
     * Rows with an icon get a 20dp top margin, and all other rows get 16dp. The icon column stays
     * visible when there is an icon or a header. For example, a row with an icon and a second line
     * gets a 20dp margin and a 72dp height, so the container's minimum height is 52dp. A row with
     * only a first line gets 16dp and 48dp, so its minimum is 32dp.
     */
    private void recalDiemnsions() {
        int topMarginDp;
        int minHeightDp;

        if (ivIcon.getVisibility() == VISIBLE) {
            topMarginDp = 20;
            frIconContainer.setVisibility(VISIBLE);

        } else if (tvHeaderLine.getVisibility() == VISIBLE) {
            topMarginDp = 16;
            frIconContainer.setVisibility(VISIBLE);

        } else {
            topMarginDp = 16;
            frIconContainer.setVisibility(GONE);
        }
        if (tvSecondLine.getVisibility() == VISIBLE || tvHeaderLine.getVisibility() == VISIBLE) {
            // две строки текста
            minHeightDp = 72;

        } else if (frIconContainer.getVisibility() == VISIBLE ) {
            minHeightDp = 56;

        } else {
            minHeightDp = 48;
        }


        // Subtracting the margin keeps the margin plus the container at the minimum height chosen
        // above.
        container.setMinimumHeight(dpToPx(minHeightDp - topMarginDp));

        // LayoutParams here is LinearLayout's, so the container's parent must give it LinearLayout
        // params.
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.topMargin = dpToPx(topMarginDp);
        container.setLayoutParams(lp);
    }

    /**
     * The result is truncated toward zero. For example, 52dp at a density of 1.5 gives 78px, and
     * 0.9px would become 0.
     */
    private int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public void setIcon(Drawable icon) {
        // Visibility is set before recalDiemnsions, because that method decides from ivIcon's
        // visibility.
        if( icon == null ) ivIcon.setVisibility(GONE);
        else ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageDrawable( icon );
        recalDiemnsions();
    }

    public void setChevronIcon(Drawable chevron) {
        if( chevron == null ) ivChevron.setVisibility(GONE);
        else ivChevron.setVisibility(VISIBLE);
        ivChevron.setImageDrawable(chevron);
        recalDiemnsions();
    }

    /**
     * Passing null restores the theme color captured in the constructor.
     */
    public void setFirstLineTextColor(Integer color) {
        if (color == null)
            color = defaultColorTextFirstLine;
        tvFirstLine.setTextColor(color);

    }
}

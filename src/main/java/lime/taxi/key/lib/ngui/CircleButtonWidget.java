/*
 * Compound view that inflates a title-and-icon layout into itself and fills it either from XML
 * attributes or from an ICircleButton item. newInstance passes null attributes, so the styled
 * values come back empty. It then overwrites them from the item and stores the item as the view's
 * tag.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.utils.ICircleButton;

public class CircleButtonWidget extends LinearLayout {
    private TextView tvTitle;
    private ImageView ivIcon;

    public static CircleButtonWidget newInstance(Context context,  ICircleButton item){
        CircleButtonWidget instance = new CircleButtonWidget(context, null);
        instance.setCircleButton(item);
        return instance;
    }

    public void setCircleButton(ICircleButton item){
        setTitle(item.getTitle());
        // A null icon from the item clears any image shown before.
        if (item.getIcon()!=null)
            setIcon(item.getIcon());
        else
            setIcon(null);
        //состояние
        setTag(item);
    }
    public CircleButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circlebutton, this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        // Indices 0 and 1 follow the order of attributes in the CircleButtonWidget styleable;
        // recycling in finally releases the array even if a setter throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleButtonWidget, 0, 0);
        try {
            setTitle(ta.getString(0));
            setIcon(ta.getDrawable(1));
        } finally {
            ta.recycle();
        }
    }
    public void setTitle(String text) {
        tvTitle.setText(text);
    }
    public void setIcon(Drawable d) {
        ivIcon.setImageDrawable(d);
    }

}

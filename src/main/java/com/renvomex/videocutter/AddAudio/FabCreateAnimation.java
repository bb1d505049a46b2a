/*
 * Shows a floating button whose taps open or close a vertical menu of two cards, each an icon with
 * an optional title, and reports card taps to a MenuListener. Whether menuItemsLayout holds
 * children is the only record of open or closed: opening builds fresh cards and animates each in
 * with a stagger, while closing fades the container and then removes every card. The animating
 * flag, set by the animation listeners, makes toggles do nothing while an animation runs. A
 * listener must be set before the first tap, as toggleMenu and onClick call it directly.
 */
package com.renvomex.videocutter.AddAudio;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import com.renvomex.videocutter.R;

public class FabCreateAnimation extends LinearLayout implements View.OnClickListener {
    /**
     * Set when each animation starts and cleared when it ends.
     */
    private boolean animating;
    ImageButton fabButton;
    View.OnClickListener fabClickListener;
    private LinearLayout menuItemsLayout;
    private MenuListener menuListener;
    /**
     * Paired with menuTitles by index; expandMenu builds cards for indexes 0 and 1.
     */
    int[] menuIcons;
    String[] menuTitles;

    public FabCreateAnimation(Context context) {
        super(context);
        this.fabClickListener = new OnClickListener() {
            public void onClick(View anchor) {
                FabCreateAnimation.this.toggleMenu();
            }
        };
        this.menuIcons = new int[]{R.drawable.select_gallery, R.drawable.select_video};
        this.menuTitles = new String[]{"Select from Gallery ", "Select Video "};
        init(context, null);
    }

    public FabCreateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fabClickListener = new OnClickListener() {
            public void onClick(View anchor) {
                FabCreateAnimation.this.toggleMenu();
            }
        };
        this.menuIcons = new int[]{R.drawable.select_gallery, R.drawable.select_video};
        this.menuTitles = new String[]{"Select from Gallery ", "Select Video "};
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.fab_create_bottom, this);
        setOrientation(VERTICAL);
        menuItemsLayout = (LinearLayout) findViewById(R.id.menu_items_layout);
        fabButton = (ImageButton) findViewById(R.id.fab);
        fabButton.setImageResource(R.drawable.fab_add_clear_selector);
        fabButton.setOnClickListener(this.fabClickListener);
    }

    /**
     * Inflates a card without attaching it and tags its frame with the index, which onClick reads
     * back. Icon, title and frame start transparent so animateItemIn can fade them in. An empty
     * title removes the title view, so animateMenuItems later finds it null.
     */
    private View createMenuItem(int position) {
        ViewGroup menuItem = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fab_card_view, this, false);
        FrameLayout fabcardmenu = (FrameLayout) menuItem.findViewById(R.id.flfabcard);
        ImageButton iconView = (ImageButton) menuItem.findViewById(R.id.fabmenuimage);
        TextView titleView = (TextView) menuItem.findViewById(R.id.fbmenutitle);
        iconView.setImageResource(this.menuIcons[position]);
        fabcardmenu.setTag(position);
        fabcardmenu.setOnClickListener(this);
        ViewCompat.setAlpha(iconView, 0.0f);
        ViewCompat.setAlpha(titleView, 0.0f);
        ViewCompat.setAlpha(fabcardmenu, 0.0f);
        CharSequence title = this.menuTitles[position];
        if (TextUtils.isEmpty(title)) {
            menuItem.removeView(titleView);
        } else {
            titleView.setText(title);
            titleView.setTypeface(null, Typeface.BOLD);
        }
        return menuItem;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void toggle() {
        toggleMenu();
    }

    /** Closes the menu when it is open, as a tap on the button would. */
    public void closeMenu() {
        if (this.menuItemsLayout.getChildCount() > 0) {
            toggleMenu();
        }
    }

    /**
     * Closing sends 1 to onMenuToggle and deselects the button; opening sends 0 and selects it.
     */
    private void toggleMenu() {
        if (!this.animating) {
            if (this.menuItemsLayout.getChildCount() > 0) {
                this.menuListener.onMenuToggle(1);
                this.fabButton.setSelected(false);
                collapseMenu();
                return;
            }
            this.menuListener.onMenuToggle(0);
            this.fabButton.setSelected(true);
            expandMenu();
        }
    }

    /**
     * Alpha is reset to 1 because collapseMenu left the container at 0, which would hide the new
     * cards.
     */
    void expandMenu() {
        ViewCompat.setAlpha(this.menuItemsLayout, 1.0f);
        requestFocus();
        for (int i = 0; i < 2; i++) {
            this.menuItemsLayout.addView(createMenuItem(i));
        }
        animateMenuItems();
    }

    /**
     * Fades the container over the platform's short animation time. Cards are removed only in
     * onAnimationEnd, which leaves getChildCount at zero so the next toggle opens the menu.
     */
    private void collapseMenu() {
        ViewCompat.animate(this.menuItemsLayout)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                        FabCreateAnimation.this.animating = true;
                    }

                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        FabCreateAnimation.this.menuItemsLayout.removeAllViews();
                        FabCreateAnimation.this.animating = false;
                    }
                })
                .start();
    }

    /**
     * Only card frames use this listener, since the button has its own. The tag is turned into
     * text and parsed, so tapping the second card passes 1 to onMenuItemClick.
     */
    public void onClick(View view) {
        this.menuListener.onMenuItemClick(Integer.parseInt(String.valueOf(view.getTag())));
    }

    /**
     * Walks the cards from last to first with delay order (count - 1) - i. With two cards, the
     * second gets order 0 and starts at once, and the first gets order 1 and starts 100 ms later.
     */
    private void animateMenuItems() {
        int count = this.menuItemsLayout.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View menuItem = this.menuItemsLayout.getChildAt(i);
            View iconView = menuItem.findViewById(R.id.fabmenuimage);
            animateItemIn(iconView, Math.abs((count - 1) - i));
            View titleView = menuItem.findViewById(R.id.fbmenutitle);
            if (titleView != null) {
                animateItemIn(titleView, Math.abs((count - 1) - i));
            }
            View cardLayout = menuItem.findViewById(R.id.flfabcard);
            if (cardLayout != null) {
                animateItemIn(cardLayout, Math.abs((count - 1) - i));
            }
        }
    }

    /**
     * Starts the view at a quarter scale and keyline_1 pixels lower. It then animates back up by
     * that amount to full scale and full opacity over 500 ms, after a delay of order times 100 ms.
     */
    private void animateItemIn(View v, int order) {
        int t = getResources().getDimensionPixelSize(R.dimen.keyline_1);
        ViewCompat.setScaleX(v, 0.25f);
        ViewCompat.setScaleY(v, 0.25f);
        ViewCompat.setTranslationY(v, ViewCompat.getTranslationY(v) + t);
        ViewCompat.animate(v)
                .setDuration(500L)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationYBy(-t)
                .alpha(1.0f)
                .setStartDelay(order * 100)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    public void onAnimationStart(View view) {
                        super.onAnimationStart(view);
                        FabCreateAnimation.this.animating = true;
                    }

                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        FabCreateAnimation.this.animating = false;
                    }
                })
                .start();
    }

    /**
     * Return values are ignored here; onMenuToggle gets 0 on opening and 1 on closing.
     */
    public interface MenuListener {
        boolean onMenuItemClick(int i);

        boolean onMenuToggle(int i);
    }
}

package io.pelradex.sdk.utils.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.dialog.internal.TypefaceHelper;
import io.pelradex.sdk.utils.dialog.internal.UtilsAnimation;
import io.pelradex.sdk.utils.dialog.internal.UtilsLibrary;

/**
 * A dialog with a coloured header picture, a title, a description and up to two buttons. Built
 * through {@link Builder}.
 */
public class MaterialStyledDialog extends MaterialDialog {

    /**
     * Title font, loaded from the host's assets "fonts" folder. The default font is kept when the
     * asset is missing.
     */
    private static final String TITLE_FONT = "DejaVuSans-Bold.ttf";

    /**
     * Kept so autoDismiss and the animation flag are read at click and show time.
     */
    private final Builder builder;

    private MaterialStyledDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;

        View view = LayoutInflater.from(builder.context).inflate(R.layout.md_styled_dialog, null);

        ImageView header = view.findViewById(R.id.md_styled_header_pic);
        header.setBackgroundColor(UtilsLibrary.getColor(builder.context, R.color.colorPrimary));
        // 0 means no picture, and the header shows only the primary colour.
        if (builder.headerDrawable != 0) {
            header.setImageResource(builder.headerDrawable);
        }

        TextView title = view.findViewById(R.id.md_styled_dialog_title);
        // Only null hides the title. An empty string keeps the view.
        if (builder.title == null) {
            title.setVisibility(View.GONE);
        }
        title.setText(builder.title);
        Typeface typeface = TypefaceHelper.get(builder.context, TITLE_FONT);
        if (typeface != null) {
            title.setTypeface(typeface);
        }

        TextView description = view.findViewById(R.id.md_styled_dialog_description);
        description.setText(builder.description);

        setupButton(view.findViewById(R.id.md_styled_button_positive), builder.positiveText, builder.onPositive, DialogAction.POSITIVE);
        setupButton(view.findViewById(R.id.md_styled_button_negative), builder.negativeText, builder.onNegative, DialogAction.NEGATIVE);

        setContentView(view);
    }

    /**
     * A button without text stays hidden. After its callback the dialog closes when autoDismiss is set.
     */
    private void setupButton(Button button, String text, final SingleButtonCallback callback, final DialogAction action) {
        // Only null hides the button. An empty string shows an empty button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog closes.
                if (callback != null) {
                    callback.onClick(MaterialStyledDialog.this, action);
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Off unless the builder enabled it.
        if (builder.withDialogAnimation) {
            UtilsAnimation.zoomInAndOutAnimation(builder.context, findViewById(R.id.md_styled_header_pic));
        }
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String description;
        private int headerDrawable;
        /**
         * Defaults to true. False leaves the dialog open after a button press.
         */
        private boolean autoDismiss = true;
        private boolean withDialogAnimation;
        private String positiveText;
        private String negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderDrawable(int drawableRes) {
            this.headerDrawable = drawableRes;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder withDialogAnimation(boolean withDialogAnimation) {
            this.withDialogAnimation = withDialogAnimation;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /**
         * Every call builds and shows a new dialog.
         */
        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = new MaterialStyledDialog(this);
            dialog.show();
            return dialog;
        }
    }
}

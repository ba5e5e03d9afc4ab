/*
 * Header for one gallery date group. It inflates the header layout, splits a slash-separated date
 * into a year label and a month/day label arranged by the saved date-format preference, and shows
 * an optional title. It also has a memo button that forwards taps to a listener. The format is
 * read once at construction under the key "SelectedFormatDate", so a later change to that setting
 * needs a new view.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayoutTurquoiseBlue;

public class GalleryListHeaderView extends FrameLayout {
    public interface GalleryListHeaderListener
    {
        void onClickMemoButton();
    }

    /**
     * When null, setText keeps the year-first layout it sets before the format switch.
     */
    private FormatDate formatDate;
    private GalleryListHeaderListener galleryListHeaderListener;
    private CMFrameLayoutTurquoiseBlue buttonMemo;
    private TextView yearLabel;
    private TextView dateLabel;
    private TextView year2Label;
    private TextView titleLabel;

    /**
     * Both shorter constructors chain to the three-argument one, which does the setup.
     */
    public GalleryListHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryListHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryListHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this view as the root, so the layout's children become its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_gallery_header, this);

        this.yearLabel = view.findViewById(R.id.label_year);
        this.dateLabel = view.findViewById(R.id.label_date);
        this.year2Label = view.findViewById(R.id.label_year2);
        this.titleLabel = view.findViewById(R.id.label_title);
        this.buttonMemo = view.findViewById(R.id.button_memo);
        this.buttonMemo.enabled();

        int year = CMDataSaveUtil.loadInteger(context, "SelectedFormatDate");
        this.formatDate = FormatDate.getValue(year);
    }

    public String getTitle()
    {
        return this.titleLabel.getText().toString();
    }

    /**
     * Makes the memo button visible and routes its taps to the given listener; a null listener is
     * tolerated because the click handler checks for it.
     */
    public void setMemoButton(GalleryListHeaderListener galleryListHeaderListener) {
        this.galleryListHeaderListener = galleryListHeaderListener;
        this.buttonMemo.setVisibility(VISIBLE);
        this.buttonMemo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GalleryListHeaderView.this.galleryListHeaderListener != null) {
                    GalleryListHeaderView.this.galleryListHeaderListener.onClickMemoButton();
                }
            }
        });
    }

    /**
     * Expects "year/month/day". A null value, or any string that does not split into exactly three
     * parts, leaves the labels as they were. For parts y, m and d, DDMMYYYY shows "d/m" followed
     * by "/y".
     */
    public void setText(String date)
    {
        String ary[] = null;
        if(null == date){
            return;
        }

        ary =  date.split("/");
        if(ary.length == 3){
            String year = ary[0];
            String month = ary[1];
            String day = ary[2];
            String label_year = year + "/";
            String label_date = month + "/" + day;

            // This year-first layout is applied first, so it remains when formatDate is null.
            this.yearLabel.setText(label_year);
            this.yearLabel.setVisibility(VISIBLE);
            this.dateLabel.setText(label_date);
            this.year2Label.setVisibility(GONE);

            if(null != formatDate) {

                switch (this.formatDate) {
                    case YYYYMMDD:
                        label_year = year + "/";
                        label_date = month + "/" + day;

                        this.yearLabel.setText(label_year);
                        this.yearLabel.setVisibility(VISIBLE);
                        this.dateLabel.setText(label_date);
                        this.year2Label.setVisibility(GONE);
                        break;

                    // Day-first and month-first formats hide the leading year label and show the
                    // year after the date in year2Label.
                    case DDMMYYYY:
                        label_year = "/" + year;
                        label_date = day + "/" + month;

                        this.yearLabel.setVisibility(GONE);
                        this.dateLabel.setText(label_date);
                        this.year2Label.setText(label_year);
                        this.year2Label.setVisibility(VISIBLE);
                        break;

                    case MMDDYYYY:
                        label_year = "/" + year;
                        label_date = month + "/" + day;

                        this.yearLabel.setVisibility(GONE);
                        this.dateLabel.setText(label_date);
                        this.year2Label.setText(label_year);
                        this.year2Label.setVisibility(VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Shows the title label even when the text is empty.
     */
    public void setTitle(String title)
    {
        this.titleLabel.setVisibility(VISIBLE);
        this.titleLabel.setText(title);
    }
}

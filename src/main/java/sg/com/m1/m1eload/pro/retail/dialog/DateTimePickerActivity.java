/*
 * Shows a spinner-only date picker limited to today through a fixed number of days ahead, and
 * returns the chosen date as an activity result. onCreate inflates the layout, wires both buttons,
 * recolours the spinner dividers by reflection, then calls initDatePicker. initDatePicker seeds
 * the picker from the launching intent's "date", "year", "month" and "day" extras, so that intent
 * must carry an extras bundle. Confirming formats the picker's date as day/month/year text and
 * returns it with the numeric parts under RESULT_OK. Cancelling or pressing back closes without
 * setting RESULT_OK.
 */
package sg.com.m1.m1eload.pro.retail.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.utils.DisplayUtils;

public class DateTimePickerActivity extends FragmentActivity implements View.OnClickListener {

    Context context;

    private DatePicker datePicker;
    private TextView sureButton;
    private TextView cancelButton;

    /**
     * Evaluates to 11; initDatePicker turns it into the upper bound of the selectable range.
     */
    private int maxDays = 30 - 19;

    /**
     * selectedDate keeps the incoming "date" extra or "", and formattedDate keeps the last
     * formatted result; initDatePicker sets both to "" first.
     */
    private String selectedDate;
    private String formattedDate;
    /**
     * Seeded from the intent extras, then overwritten from the picker by formatSelectedDate before
     * they go into the result.
     */
    private int year, month, day, hour, minute;
    /**
     * Width of the selectable window in milliseconds, derived from maxDays.
     */
    private long maxDateRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_time_picker);
        context = this;

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        sureButton = (TextView) findViewById(R.id.btn_sure);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Styling runs before initDatePicker; both walk the view tree that setContentView inflated
        // above.
        setDividerColor(datePicker);
        initDatePicker();
    }

    private void initDatePicker() {
        // Hides the calendar so that only the spinners show and receive the layout below.
        datePicker.setCalendarViewShown(false);
        // Every spinner found gets the same fixed width and margins.
        styleNumberPickers(datePicker);

        selectedDate = "";
        formattedDate = "";

        // A missing "year", "month" or "day" key reads as 0 through getInt.
        Bundle bundle = getIntent().getExtras();
        String initialDate = bundle.getString("date");
        year = bundle.getInt("year");
        month = bundle.getInt("month");
        day = bundle.getInt("day");

        // An empty or null "date" extra leaves both strings as "".
        if (TextUtils.isEmpty(initialDate)) {
            selectedDate = "";
            formattedDate = "";
        } else {
            formattedDate = initialDate;
            selectedDate = initialDate;
        }

        // The product is computed in int arithmetic and only then widened to long. 11 × 86,400,000
        // = 950,400,000 ms fits, but any maxDays above 24 would overflow before the assignment.
        maxDateRange = maxDays * 24 * 60 * 60 * 1000;
        // The lower bound sits one second before now, so today is the earliest day the spinners
        // allow.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        // The upper bound is now plus maxDateRange, which is 11 days ahead.
        datePicker.setMaxDate(new Date().getTime() + maxDateRange);
        // month is zero-based, as DatePicker expects. The listener is empty because the selection
        // is read from the picker only on confirm.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
            }
        });
    }

    private void styleNumberPickers(FrameLayout frameLayout) {
        List<NumberPicker> pickers = findNumberPickers(frameLayout);
        for (NumberPicker picker : pickers) {
            applyPickerLayout(picker);
        }
    }

    /**
     * The spinners sit in a LinearLayout (see findNumberPickers), hence LinearLayout.LayoutParams:
     * 45dp wide, natural height, and a 15dp margin on the left and right.
     */
    private void applyPickerLayout(NumberPicker picker) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtils.dipToPxFloat(this, 45), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dipToPxFloat(this, 15), 0, DisplayUtils.dipToPxFloat(this,
                15), 0);
        picker.setLayoutParams(params);
    }

    // Returns the NumberPickers directly inside the group, or the first non-empty list found in a nested LinearLayout.
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {

        List<NumberPicker> npList = new ArrayList<NumberPicker>();

        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {

                View child = viewGroup.getChildAt(i);

                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);

                    // An empty nested result does not end the scan, so later siblings are still
                    // checked. Example: if the first child is a LinearLayout wrapping another
                    // LinearLayout of three spinners, the recursion returns those three from the
                    // innermost level.
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the cancel button, so no result is set before the activity closes.
        finishWithResult(true);
        super.onBackPressed();
    }

    private void finishWithResult(boolean cancelled) {
        Intent intent = new Intent();

        // Cancel path: nothing here is passed to setResult.
        if (cancelled) {
            intent.putExtra("date", selectedDate);
            finish();
        } else {
            // This must run before the bundle is filled. formatSelectedDate refreshes year, month
            // and day from the picker, so the numeric extras match the formatted text.
            formattedDate = formatSelectedDate();

            try {
                Bundle bundle = new Bundle();

                bundle.putString("date", formattedDate);
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                bundle.putInt("hour", hour);
                bundle.putInt("minute", minute);

                intent.putExtras(bundle);

                // Only the confirm path sets RESULT_OK; the caller reads "date", "year", "month",
                // "day", "hour" and "minute" from this intent.
                setResult(RESULT_OK, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Builds "dd/MM/yyyy" text from the zero-padded day, the one-based month and the year. For
     * example, day 5 and month index 9 give "05/10/" followed by the year. As a side effect it
     * also stores the picker's year, month and day in the fields.
     */
    private String formatSelectedDate() {
        year = datePicker.getYear();
        month = datePicker.getMonth();
        day = datePicker.getDayOfMonth();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new StringBuilder()
                    .append(datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()).append("/")
                    .append(datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : datePicker.getMonth() + 1).append("/").append(datePicker.getYear()).toString();
        } else {
            return new StringBuilder()
                    .append(datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()).append("/")
                    .append(datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : datePicker.getMonth() + 1).append("/").append(datePicker.getYear()).toString();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons are ignored.
        switch (view.getId()) {
            case R.id.btn_sure:
                finishWithResult(false);
                break;
            case R.id.btn_cancel:
                finishWithResult(true);
                break;
        }
    }

    // Recolours the selection divider of each spinner through the private NumberPicker field.
    private void setDividerColor(DatePicker picker) {
        // Assumes the DatePicker's first child is a LinearLayout whose first child is a
        // LinearLayout holding only NumberPickers. Any other layout makes these casts throw
        // ClassCastException.
        LinearLayout llFirst = (LinearLayout) picker.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker spinner = (NumberPicker) mSpinners.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field field : pickerFields) {
                // The private field is found by name. If NumberPicker declares no field with this
                // name, the spinner keeps its default divider.
                if (field.getName().equals("mSelectionDivider")) {
                    field.setAccessible(true);
                    try {
                        // On failure the exception is printed, the divider stays unchanged, and
                        // the loop goes on to the next spinner.
                        field.set(spinner, new ColorDrawable(Color.parseColor("#cccccc")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}

/*
 * A numeric stepper view in which two image buttons move a double value down or up by a fixed step
 * inside a minimum–maximum range, and a text view shows that value as an integer or a decimal. The
 * constructors read XML attributes into fields and then inflate one of two layouts into this view.
 * initView finds the buttons and the text view, applies the enabled state, and runs a zero-step
 * update so the starting value is clamped and shown. Every re-clamp goes through updateValue,
 * which calls setValue; setValue notifies the registered listener only when the number actually
 * changes.
 */
package kr.co.callalin.toy.android.ui.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPStepper extends NXPLinearLayout {

    /**
     * Chooses the text format used in updateValueText; the XML value_type integer indexes
     * values(), so 0 selects IntegerValue and 1 selects FloatValue.
     */
    private enum ValueType {
        IntegerValue,
        FloatValue
    }

    public interface OnStepperValueChangedListener {
        void onStepperValueChanged(NXPStepper stepper);
    }

    /**
     * The current value starts from the XML value attribute and is brought into range only when
     * updateValue runs, so a setValue call outside the range is stored as given.
     */
    private double value = 0;
    private double minimumValue = 0;
    private double maximumValue = 100;
    /**
     * The amount moved per button press; updateValue multiplies it by -1, 0 or 1.
     */
    private double stepValue  = 1;

    private boolean continuous = false;
    private boolean autorepeat = false;
    /**
     * When true, stepping past one bound jumps to the other bound instead of clamping and
     * disabling a button.
     */
    private boolean wraps = false;

    /**
     * Together with an integer type and a range within ±99999, true selects the value-showing
     * layout in createView.
     */
    private boolean visibilityValue = true;

    private TextView textView;

    private ValueType valueType = ValueType.IntegerValue;

    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private OnStepperValueChangedListener valueChangedListener;

    /**
     * Enabled flag read from android:enabled and applied through setEnabled in initView; after
     * that, updateValue checks the View's own isEnabled().
     */
    boolean isEnabled = true;

    // ----------------------------------------------------------------------------------------
    // standard method
    // ----------------------------------------------------------------------------------------
    public NXPStepper(Context context) {
        super(context);
        setAttribute(context, null);
    }

    public NXPStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttribute(context, attrs);
    }

    public NXPStepper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttribute(context, attrs);
    }

    // ----------------------------------------------------------------------------------------
    // override method
    // ----------------------------------------------------------------------------------------
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // ----------------------------------------------------------------------------------------
    // private method
    // ----------------------------------------------------------------------------------------
    // 사용자 속성을 가져와서 적용한다.
    private void setAttribute(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NXPStepper, 0, 0);
            try {
                // 세팅한 후 주의점은 업데이트를 해주어야하므로, valueText에 적용해야함.
                value = typedArray.getFloat(R.styleable.NXPStepper_value, 0f);
                minimumValue = typedArray.getFloat(R.styleable.NXPStepper_minimum, 0f);
                maximumValue = typedArray.getFloat(R.styleable.NXPStepper_maximum, 100f);
                stepValue = typedArray.getFloat(R.styleable.NXPStepper_step, 1f);
                wraps = typedArray.getBoolean(R.styleable.NXPStepper_wrap, false);
                visibilityValue = typedArray.getBoolean(R.styleable.NXPStepper_visibility_value, true);
                // When the attribute is absent the default ordinal is used, which yields
                // IntegerValue.
                valueType = ValueType.values()[typedArray.getInt(R.styleable.NXPStepper_value_type, ValueType.IntegerValue.ordinal())];
                isEnabled = typedArray.getBoolean(R.styleable.NXPStepper_android_enabled, true);
            } finally {
                // Recycled in finally so the TypedArray is returned even if a read throws.
                typedArray.recycle();
            }
        }
        // Runs with or without attributes, so a stepper created in code inflates using the field
        // defaults.
        createView(context);
    }

    // ui 생성.
    private void createView(Context context) {
        // 정수형 범위일 때는 대신 value 겸용 view를 사용한다.
        boolean notVisibilityValue = visibilityValue && valueType == ValueType.IntegerValue && minimumValue >= -99999 && maximumValue <= 99999;
        // Example: the defaults (integer, visible, 0..100) pass every check and inflate
        // nxp_stepper_visiblie_value, while a FloatValue type or a maximum of 100000 falls back to
        // nxp_stepper. Either layout is attached directly to this view.
        inflate(context, notVisibilityValue ? R.layout.nxp_stepper_visiblie_value : R.layout.nxp_stepper, this);
    }

    // ui 초기화
    @Override
    protected void initView() {
        textView = findViewById(R.id.valueText);
        decreaseButton = findViewById(R.id.decreaseButton);
        decreaseButton.setOnClickListener(onClickListener);

        increaseButton = findViewById(R.id.increaseButton);
        increaseButton.setOnClickListener(onClickListener);

        // Must come after the buttons are found, because the setEnabled override dereferences both
        // of them.
        setEnabled(isEnabled);

        // 시작하자마자 한번 업데이트한다.
        updateValue(0);
    }

    // 수량 변경
    private void updateValue(float count) {
        // A disabled stepper ignores both button presses and setter-triggered re-clamps, leaving
        // the value and the text untouched.
        if(isEnabled() == false){
            return;
        }

        double calValue = value + stepValue * count;

        // Both buttons are re-enabled first, so a button disabled at a bound comes back once the
        // value moves away from that bound.
        decreaseButton.setEnabled(true);
        increaseButton.setEnabled(true);

        // Example without wrap, range 0..10, step 1: a value of 0 and a decrease give -1, which is
        // clamped to 0 and disables the decrease button; landing exactly on 0 also disables it.
        if (calValue <= minimumValue) {
            if (wraps) {
                // With wrap, only strictly passing the bound jumps. Example: 0 minus 1 becomes the
                // maximum 10, and the next check leaves 10 alone because it is not above the
                // maximum.
                if (calValue < minimumValue) {
                    calValue = maximumValue;
                }
            } else {
                decreaseButton.setEnabled(false);
                calValue = minimumValue;
            }
        }

        // Example: range 0..10, a value of 10 and an increase give 11; without wrap it is clamped
        // to 10 and the increase button is disabled, and with wrap it becomes 0.
        if (calValue >= maximumValue) {
            if (wraps) {
                if (calValue > maximumValue) {
                    calValue = minimumValue;
                }
            } else {
                increaseButton.setEnabled(false);
                calValue = maximumValue;
            }
        }

        setValue(calValue);
        updateValueText();
    }

    // views
    private void updateValueText() {
        if(textView == null){
            return;
        }

        if (valueType == ValueType.IntegerValue) {
            // The cast truncates toward zero, so 2.9 shows as 2 and -2.5 shows as -2.
            textView.setText(String.valueOf((int) value));
        } else {
            textView.setText(String.valueOf(value));
        }
    }

    // 감소/증가 버튼을 누르면 한 단계씩 값을 변경한다.
    private final View.OnClickListener onClickListener = view -> {
        // One shared listener tells the two buttons apart by view id.
        if (view.getId() == R.id.decreaseButton) {
            updateValue(-1f);
        } else if (view.getId() == R.id.increaseButton) {
            updateValue(1f);
        }
    };

    // ----------------------------------------------------------------------------------------
    // public method
    // ----------------------------------------------------------------------------------------
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        // An exact double comparison decides this, so a zero-step update that leaves the value
        // unchanged does not notify the listener.
        boolean changed = !(this.value == value);
        this.value = value;
        invalidate();
        requestLayout();

        if (changed && valueChangedListener != null) {
            valueChangedListener.onStepperValueChanged(this);
        }
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    /**
     * Re-clamps the current value against the new minimum at once, which can move the value and
     * notify the listener.
     */
    public void setMinimumValue(float minValue) {
        minimumValue = minValue;
        updateValue(0);

        invalidate();
        requestLayout();
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    /**
     * Re-clamps immediately; lowering the maximum below the current value moves the value down to
     * it and fires the listener, unless the stepper is disabled.
     */
    public void setMaximumValue(double maxValue) {
        maximumValue = maxValue;
        updateValue(0);

        invalidate();
        requestLayout();
    }

    public double getStepValue() {
        return stepValue;
    }

    /**
     * Does not re-clamp; the new step takes effect on the next button press.
     */
    public void setStepValue(double stepValue) {
        this.stepValue = stepValue;

        invalidate();
        requestLayout();
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;

        invalidate();
        requestLayout();
    }

    public boolean isAutorepeat() {
        return autorepeat;
    }

    public void setAutorepeat(boolean autorepeat) {
        this.autorepeat = autorepeat;

        invalidate();
        requestLayout();
    }

    public boolean isWraps() {
        return wraps;
    }

    /**
     * Re-runs updateValue(0) so the enabled state of each button matches the new wrap mode at the
     * current value.
     */
    public void setWraps(boolean wraps) {
        this.wraps = wraps;
        updateValue(0);

        invalidate();
        requestLayout();
    }

    public boolean isVisibilityValue() {
        return visibilityValue;
    }

    /**
     * Only stored here; createView chose the layout during construction, and this setter does not
     * call it again.
     */
    public void setVisibilityValue(boolean visibilityValue) {
        this.visibilityValue = visibilityValue;

        invalidate();
        requestLayout();
    }

    public ValueType getValueType() {
        return valueType;
    }

    /**
     * Changes only the format that the next updateValueText uses; the inflated layout is not
     * swapped.
     */
    public void setValueType(ValueType valueType) {
        this.valueType = valueType;

        invalidate();
        requestLayout();
    }

    public void setValueChangedListener(OnStepperValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    /**
     * Static form of setValueChangedListener that takes the stepper as its first argument.
     */
    public static void setStepperValueChangedListener(NXPStepper stepper, OnStepperValueChangedListener valueChangedListener) {
        stepper.setValueChangedListener(valueChangedListener);
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        // Precondition: initView must already have found the buttons, since both are dereferenced
        // without the null check the text view gets.
        final LinearLayout layoutStepper = findViewById(R.id.stepper_layout);
        layoutStepper.setEnabled(enabled);
        if(textView != null){
            textView.setEnabled(enabled);
        }
        decreaseButton.setEnabled(enabled);
        increaseButton.setEnabled(enabled);
    }
}

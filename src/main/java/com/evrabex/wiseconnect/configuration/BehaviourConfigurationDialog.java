/*
 * Lets the user edit one BehaviourSettings in a dialog. onCreate inflates the layout, wraps it in
 * a BehaviourConfigurationView and copies in any settings handed over earlier through
 * setBehaviourSetting. A continue click validates the index, writes every control back into that
 * same settings object (or a new one when none was given) and passes it to the listener's
 * onBehaviourSet. A cancel click calls onCancelAndContinue. Switch changes made by touch update
 * the mixing label and are forwarded to an optional external listener.
 */
package com.evrabex.wiseconnect.configuration;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.evrabex.wiseconnect.R;
import com.evrabex.wiseconnect.commissioning.config.BehaviourSettings;

public class BehaviourConfigurationDialog extends AlertDialog {


    private Context mContext;
    private BehaviourConfigurationView configView;

    /**
     * Required, and called only from the click handler: on continue after a valid index, or on
     * cancel.
     */
    private BehaviourSettingListener mListener;

    public interface BehaviourSettingListener {
        void onBehaviourSet(BehaviourSettings settings);

        void onCancelAndContinue();
    }

    /**
     * Serves both as the prefill source and as the save target: the instance given to
     * setBehaviourSetting is changed in place on continue and then handed to the listener.
     */
    private BehaviourSettings behaviourSettings;
    private CompoundButton.OnCheckedChangeListener changeListener;


    public BehaviourConfigurationDialog(@NonNull Context context, @NonNull BehaviourSettingListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(mContext, R.layout.layout_behaviour_configuration, null);
        setContentView(v);
        initView(v);
    }

    private void initView(View v) {
        // The switch listener is attached inside the view holder before the prefill below, so the
        // setChecked calls that follow reach switchCheckListener, whose isPressed check drops
        // them.
        configView = new BehaviourConfigurationView(v, switchCheckListener);
        String[] channels = mContext.getResources().getStringArray(R.array.no_channel);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, channels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter must be set before selecting, otherwise the selection is reset
        configView.sp_noChannel.setAdapter(dataAdapter);

        if (null != behaviourSettings) {
            configView.etIndex.setText("" + behaviourSettings.getIndex());
            configView.sc_mixing.setChecked(behaviourSettings.getMixing() == 1);
            configView.sc_independentChannel.setChecked(behaviourSettings.getIndependentChannels() == 1);
            configView.sc_overrideZeroIntensity.setChecked(behaviourSettings.getOverrideZeroIntensityForOn() == 1);
            configView.sc_relayPresent.setChecked(behaviourSettings.getRelayPresent() == 1);
            configView.sc_relayToIntensity.setChecked(behaviourSettings.getRelayLinkToIntensity() == 1);
            // DALI is stored inverted: a configuration value of 0 turns the switch on and any
            // other value turns it off, while saving writes 0 when on and 1 when off.
            configView.sc_addDali.setChecked(behaviourSettings.getDaliConfiguration() == 0);
            // Looks up the channel count by its decimal text, e.g. a count of 4 matches the array
            // entry "4".
            int spinnerPosition = dataAdapter.getPosition("" + behaviourSettings.getNumberOfChannels());
            configView.sp_noChannel.setSelection(spinnerPosition);
        }

        // Set here because switchCheckListener filters out the prefill's setChecked calls, so they
        // never update this label; with no settings the label follows the layout's initial switch
        // state.
        if (configView.sc_mixing.isChecked()) {
            configView.tv_mixing.setText(mContext.getString(R.string.externalMixing));
        } else {
            configView.tv_mixing.setText(mContext.getString(R.string.internalMixing));
        }

        setEventListeners();
    }


    private void setEventListeners() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_configContinue || v.getId() == R.id.tv_continue) {

                    // validateIndex returns true on invalid input, so returning here keeps the
                    // dialog open with the error shown on the field.
                    if (validateIndex()) return;

                    if (null == behaviourSettings) {
                        behaviourSettings = new BehaviourSettings();
                    }

                    // Spinner entries must be integer strings, or Integer.valueOf throws
                    // NumberFormatException; the index text has already been checked to parse and
                    // to lie in 0 to 255.
                    behaviourSettings.setNumberOfChannels(Integer.valueOf(configView.sp_noChannel.getSelectedItem().toString()));
                    behaviourSettings.setIndex(Integer.valueOf(configView.etIndex.getText().toString().trim()));
                    behaviourSettings.setMixing(configView.sc_mixing.isChecked() ? 1 : 0);
                    behaviourSettings.setIndependentChannels(configView.sc_independentChannel.isChecked() ? 1 : 0);
                    behaviourSettings.setOverrideZeroIntensityForOn(configView.sc_overrideZeroIntensity.isChecked() ? 1 : 0);
                    behaviourSettings.setRelayLinkToIntensity(configView.sc_relayToIntensity.isChecked() ? 1 : 0);
                    behaviourSettings.setRelayPresent(configView.sc_relayPresent.isChecked() ? 1 : 0);
                    behaviourSettings.setDaliConfiguration(configView.sc_addDali.isChecked() ? 0 : 1);
                    mListener.onBehaviourSet(behaviourSettings);
                    dismiss();
                } else if (v.getId() == R.id.btn_cancelContinue || v.getId() == R.id.tv_cancelContinue) {
                    // Cancel notifies the listener and then falls through to the dismiss below.
                    mListener.onCancelAndContinue();
                }
                dismiss();
            }
        };

        configView.btn_continue.setOnClickListener(onClick);
        configView.btn_cancelContinue.setOnClickListener(onClick);
        configView.tv_continue.setOnClickListener(onClick);
        configView.tv_cancelContinue.setOnClickListener(onClick);
    }

    /**
     * Set by a field initializer at construction, so it already exists when onCreate hands it to
     * the view holder.
     */
    CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only touch-driven changes get past this check; programmatic setChecked calls, such
            // as the prefill, leave the label and the external listener untouched.
            if (!buttonView.isPressed()) {
                return;
            }
            if (buttonView.getId() == R.id.sc_mixing) {
                if (isChecked) {
                    configView.tv_mixing.setText(mContext.getString(R.string.externalMixing));
                } else {
                    configView.tv_mixing.setText(mContext.getString(R.string.internalMixing));
                }
            }
            if (null != changeListener) {
                changeListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };

    /**
     * Returns true, after putting the message on the field, when the trimmed text is empty, not an
     * integer, or outside 0 to 255; e.g. " 12 " passes, while "256" and "1a" fail.
     */
    private boolean validateIndex() {
        String errMsg = null;
        String temp = configView.etIndex.getText().toString().trim();
        if (TextUtils.isEmpty(temp)) {
            errMsg = "Enter value between 0-255";
        } else {
            try {
                int index = Integer.parseInt(temp);
                if (index < 0 || index > 255) {
                    errMsg = "Enter value between 0-255";
                }
            } catch (NumberFormatException e) {
                errMsg = "Enter value between 0-255";
            }
        }

        if (errMsg != null) {
            configView.etIndex.setError(errMsg);
        }
        return null != errMsg;
    }

    /**
     * Null until the dialog's onCreate has run.
     */
    public BehaviourConfigurationView getConfigView() {
        return configView;
    }

    public void setBehaviourSetting(BehaviourSettings settings) {
        behaviourSettings = settings;
    }

    /**
     * Receives only user-pressed switch changes, after the mixing label has been updated.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}

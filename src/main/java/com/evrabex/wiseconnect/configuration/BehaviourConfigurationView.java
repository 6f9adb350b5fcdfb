/*
 * Holds references to every widget of the behaviour configuration layout. Each is looked up by id
 * once in the constructor and exposed as a public field, so the dialog reads and writes them
 * directly. The constructor also attaches one shared checked-change listener to each of the six
 * switches; the spinner, index field and buttons get no listener here.
 */
package com.evrabex.wiseconnect.configuration;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evrabex.wiseconnect.R;

public class BehaviourConfigurationView {

    public LinearLayout llParent;
    public TextView tvTitle;
    public EditText etIndex;
    /**
     * Labels for each setting; of these, the dialog rewrites only tv_mixing.
     */
    public TextView tv_independentChannel, tv_noChannel, tv_mixing, tv_relayPresent,
            tv_relayToIntensity, tv_overrideZeroIntensity, tv_addDali;
    public Switch sc_independentChannel;
    public Spinner sp_noChannel;
    public Switch sc_mixing, sc_relayPresent, sc_relayToIntensity, sc_overrideZeroIntensity, sc_addDali;
    /**
     * Two continue controls and two cancel controls, a button and a text view each; the dialog
     * sends all four to one click handler that tells them apart by id.
     */
    public Button btn_continue;
    public Button btn_cancelContinue;
    public TextView tv_continue;
    public TextView tv_cancelContinue;

    /**
     * Layout rows, one field per setting, looked up the same way as the controls.
     */
    public RelativeLayout rlConfigurationIndex;
    public RelativeLayout rlIndependentChannel;
    public RelativeLayout rlNumberOfChannel;
    public RelativeLayout rlMixing;
    public RelativeLayout rlRelayPresent;
    public RelativeLayout rlLinkedIntensity;
    public RelativeLayout rlOverrideZeroIntensity;
    public RelativeLayout rl_addDali;

    /**
     * parentCardView must contain every id below with the matching widget type. A wrong type makes
     * the cast throw ClassCastException. A missing switch leaves its field null, so attaching the
     * listener below throws NullPointerException.
     */
    public BehaviourConfigurationView(View parentCardView, CompoundButton.OnCheckedChangeListener switchCheckListener) {

        llParent = (LinearLayout) parentCardView.findViewById(R.id.ll_parent);
        tvTitle = (TextView) parentCardView.findViewById(R.id.tv_behavior_title);
        etIndex = (EditText) parentCardView.findViewById(R.id.et_index);
        tv_independentChannel = (TextView) parentCardView.findViewById(R.id.tv_independentChannel);
        tv_noChannel = (TextView) parentCardView.findViewById(R.id.tv_noChannel);
        tv_mixing = (TextView) parentCardView.findViewById(R.id.tv_mixing);
        tv_relayPresent = (TextView) parentCardView.findViewById(R.id.tv_relayPresent);
        tv_relayToIntensity = (TextView) parentCardView.findViewById(R.id.tv_relayToIntensity);
        tv_overrideZeroIntensity = (TextView) parentCardView.findViewById(R.id.tv_overrideZeroIntensity);
        tv_addDali = (TextView) parentCardView.findViewById(R.id.tv_addDali);

        sc_independentChannel = (Switch) parentCardView.findViewById(R.id.sc_independentChannel);
        sp_noChannel = (Spinner) parentCardView.findViewById(R.id.sp_noChannel);
        sc_mixing = (Switch) parentCardView.findViewById(R.id.sc_mixing);
        sc_relayPresent = (Switch) parentCardView.findViewById(R.id.sc_relayPresent);
        sc_relayToIntensity = (Switch) parentCardView.findViewById(R.id.sc_relayToIntensity);
        sc_overrideZeroIntensity = (Switch) parentCardView.findViewById(R.id.sc_overrideZeroIntensity);
        sc_addDali = (Switch) parentCardView.findViewById(R.id.sc_addDali);

        // Bound to R.id.btn_configContinue, the id that the dialog's click handler checks for
        // continue.
        btn_continue = (Button) parentCardView.findViewById(R.id.btn_configContinue);
        btn_cancelContinue = (Button) parentCardView.findViewById(R.id.btn_cancelContinue);
        tv_continue = (TextView) parentCardView.findViewById(R.id.tv_continue);
        tv_cancelContinue = (TextView) parentCardView.findViewById(R.id.tv_cancelContinue);

        rlConfigurationIndex = (RelativeLayout) parentCardView.findViewById(R.id.rl_configuration_index);
        rlIndependentChannel = (RelativeLayout) parentCardView.findViewById(R.id.rl_independent_channel);
        rlNumberOfChannel = (RelativeLayout) parentCardView.findViewById(R.id.rl_number_channel);
        rlMixing = (RelativeLayout) parentCardView.findViewById(R.id.rl_mixing);
        rlRelayPresent = (RelativeLayout) parentCardView.findViewById(R.id.rl_relay_present);
        rlLinkedIntensity = (RelativeLayout) parentCardView.findViewById(R.id.rl_linked_intensity);
        rlOverrideZeroIntensity = (RelativeLayout) parentCardView.findViewById(R.id.rl_override_zero_intensity);
        rl_addDali = (RelativeLayout) parentCardView.findViewById(R.id.rl_addDali);

        // Because the listener is attached here, every later state change of these switches
        // reaches it, programmatic ones included; the dialog relies on isPressed to tell touches
        // apart.
        sc_independentChannel.setOnCheckedChangeListener(switchCheckListener);
        sc_mixing.setOnCheckedChangeListener(switchCheckListener);
        sc_relayPresent.setOnCheckedChangeListener(switchCheckListener);
        sc_relayToIntensity.setOnCheckedChangeListener(switchCheckListener);
        sc_overrideZeroIntensity.setOnCheckedChangeListener(switchCheckListener);
        sc_addDali.setOnCheckedChangeListener(switchCheckListener);
    }
}

/*
 * Shows a bottom sheet for choosing whether a list is sorted by room ID or by room description.
 * The "Screen" argument picks which of two choices stored in MyApp is read to pre-check a radio
 * button and written on save. On save with a selection made, the chosen constant is also posted on
 * the default EventBus before the sheet closes.
 */
package com.torratec.installtool.userinterface.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torratec.installtool.R;
import com.torratec.installtool.services.Constants;
import com.torratec.installtool.userinterface.MyApp;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class SortBeaconDialogFragment extends BottomSheetDialogFragment {
    private String rbSelectionValue;
    /**
     * Stays 0 unless the arguments set it. Only 1 and 2 map to a stored choice.
     */
    int screen = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sort_beacon_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup rgSort = view.findViewById(R.id.rg_sort);
        RadioButton roomDesc = view.findViewById(R.id.rb_room_descr);
        RadioButton roomId = view.findViewById(R.id.rb_room_id);
        Button btnSave = view.findViewById(R.id.btn_save);

        // "Screen" tells which list is sorted: 1 = install, 2 = edit
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments or no "Screen" key, screen stays 0. Then nothing is pre-checked,
            // and saving stores nothing but still posts the choice.
            screen = arguments.getInt("Screen", 0);

        }

        // Any stored value other than ROOMDESC, including ROOMID, pre-checks the room ID button.
        if (screen==1){
            if (MyApp.selectedRbInstall.equals(Constants.ROOMDESC)){
                roomDesc.setChecked(true);
            }
            else {
                roomId.setChecked(true);
            }
        }
        else if (screen==2){
            if (MyApp.selectedRbEdit.equals(Constants.ROOMDESC)){
                roomDesc.setChecked(true);
            }
            else {
                roomId.setChecked(true);
            }
        }

        // rbSelectionValue changes only through this listener, and the pre-checks above run before
        // the listener is attached. So opening the sheet and saving without touching the buttons
        // leaves it null.
        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_room_id)
                    rbSelectionValue = Constants.ROOMID;
                else if (checkedId == R.id.rb_room_descr)
                    rbSelectionValue = Constants.ROOMDESC;

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null selection closes the sheet without storing or posting anything.
                if (rbSelectionValue!=null) {
                    if (screen==1)
                    MyApp.selectedRbInstall=rbSelectionValue;
                    else if (screen==2)
                        MyApp.selectedRbEdit=rbSelectionValue;
                    EventBus.getDefault().post(rbSelectionValue);
                    dismiss();
                }else {
                    dismiss();
                }
            }
        });

    }
}

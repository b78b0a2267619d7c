/*
 * Binds a list of language names to radio-button rows. Only the row whose index equals
 * selectedPosition is checked, and a tap hands the tapped index to the SettingActivity that must
 * be the adapter's context. The adapter never changes selectedPosition itself, so the check moves
 * only when the activity calls setSelectedPosition and the rows are bound again.
 */
package jn.jmobilemediaapp.musicplayer.tempo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.SettingActivity;
import jn.jmobilemediaapp.musicplayer.tempo.R;

/**
 * Rows of SettingActivity's language dialog; the saved language is checked, and a tap applies
 * the tapped one.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;
    private ArrayList<String> languages;
    /**
     * Index of the checked row; it starts at 0, so the first language shows as checked until
     * setSelectedPosition is called.
     */
    private int selectedPosition;

    public LanguageAdapter(Context context, ArrayList<String> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
        return new LanguageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
        holder.languageButton.setText(languages.get(position));
        holder.languageButton.setChecked(position == selectedPosition);
        holder.languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingActivity) context).applyLanguage(position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        protected RadioButton languageButton;

        public LanguageViewHolder(View view) {
            super(view);
            languageButton = (RadioButton) view.findViewById(R.id.language_name);
        }
    }
}

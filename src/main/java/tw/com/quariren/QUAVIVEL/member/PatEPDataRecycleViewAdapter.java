/*
 * Binds a list of drug records to RecyclerView rows, one row per record. Each bind fills the text
 * views and falls back to other text when a dose, purpose or name is missing. It decodes the
 * record's image bytes or shows a default picture, and shows a video button only when the record
 * has a non-empty video string. The button's listener is built once per holder and reads the video
 * string from the button's tag at click time. It then starts UTubeMainActivity with that string
 * and the adapter's hospital code.
 */
package tw.com.quariren.QUAVIVEL.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.UTubeMainActivity;
import tw.com.quariren.QUAVIVEL.om.DrugAlarmParcelable;

public class PatEPDataRecycleViewAdapter extends RecyclerView.Adapter<PatEPDataRecycleViewAdapter.ViewHolder> {
    /**
     * Held by reference: getItemCount and onBindViewHolder read this list directly, so changes
     * made to it elsewhere appear only after the matching notify call.
     */
    private ArrayList<DrugAlarmParcelable> mList;
    private Context context;
    /**
     * Sent unchanged to the video screen under the "hospital" key on each button click.
     */
    private String hospital;

    public PatEPDataRecycleViewAdapter(Context context, ArrayList<DrugAlarmParcelable> mList, String hospital){
        this.mList = mList;
        this.context = context;
        this.hospital = hospital;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DateFormat OUTPUT_TRUNC_SECOND = new SimpleDateFormat("HH:mm");
        OUTPUT_TRUNC_SECOND.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final DateFormat OUTPUT_DATE_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        OUTPUT_DATE_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // The view named nextDrugTime shows the total amount and its unit, e.g. amount 30 and unit
        // "tab" give "總共：30 tab".
        holder.nextDrugTime.setText("總共：" + String.valueOf(mList.get(position).getDrugAmount()) + " " + mList.get(position).getArUnicc());
        holder.drugUnit.setText(mList.get(position).getDrugDose()>0 ? mList.get(position).getArUnicc():"");
        // A dose of 0 or less counts as unspecified: the unit above stays blank and this view
        // shows the use-as-directed text instead of a number.
        holder.drugDose.setText(mList.get(position).getDrugDose()>0 ? String.valueOf(mList.get(position).getDrugDose()):"依醫囑指示使用");
        holder.drugRoucc.setText(mList.get(position).getDrugRoucc());
        // Purpose falls back to the note when udPurp is null or empty; the name below falls back
        // to the title by the same rule.
        holder.drugPurp.setText(mList.get(position).getUdPurp()!=null && mList.get(position).getUdPurp().length()>0 ? mList.get(position).getUdPurp() : mList.get(position).getNote());
        holder.drugCName.setText(mList.get(position).getDrugName()!=null && mList.get(position).getDrugName().length()>0 ? mList.get(position).getDrugName() : mList.get(position).getDrugTitle());
        holder.drugFrequence.setText(mList.get(position).getDrugFrequence());
        //讀取圖片
        if(mList.get(position).getImage() != null && mList.get(position).getImage().length>0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(mList.get(position).getImage(), 0, mList.get(position).getImage().length);
            holder.drugImage.setImageBitmap(bitmap);
        } else {
            holder.drugImage.setImageResource(R.mipmap.drug300);
        }
        if(mList.get(position).getUtube()!=null && mList.get(position).getUtube().length()>0) {
            // The tag carries the video string to the listener built in the holder constructor;
            // the hidden branch leaves an old tag in place, but a GONE button takes no clicks.
            holder.drugUTube.setTag(mList.get(position).getUtube());
            holder.drugUTube.setVisibility(View.VISIBLE);
        } else {
            holder.drugUTube.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.query_druggroup_itemtopiclayout, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView drugImage;
        private TextView nextDrugTime;
        private TextView drugRoucc;
        private TextView drugDose;
        private TextView drugUnit;
        private TextView drugPurp;
        private TextView drugCName;
        private TextView drugFrequence;
        private ImageButton drugUTube;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nextDrugTime = itemView.findViewById(R.id.nextDrugTime);
            drugRoucc = itemView.findViewById(R.id.drugRoucc);
            drugDose = itemView.findViewById(R.id.drugDose);
            drugUnit = itemView.findViewById(R.id.drugUnit);
            drugUTube = itemView.findViewById(R.id.drugUTube);
            drugPurp = itemView.findViewById(R.id.drugPurp);
            drugCName = itemView.findViewById(R.id.drugCName);
            drugFrequence = itemView.findViewById(R.id.drugFrequence);
            drugImage = (ImageView) itemView.findViewById(R.id.drugImageView);
            // Built once per holder, not per bind, so it reads the current item's video from the
            // tag at click time; a null tag sends an empty string.
            drugUTube.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(PatEPDataRecycleViewAdapter.this.context, UTubeMainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("hospital", PatEPDataRecycleViewAdapter.this.hospital);
                    b.putString("video", v.getTag()!=null ? v.getTag().toString() : "");
                    intent.putExtras(b);
                    PatEPDataRecycleViewAdapter.this.context.startActivity(intent);
                }
            });
        }
    }
}

/*
 * Lists bank cards in a RecyclerView and opens AddNewCardActivity to add one. onCreate inflates
 * the layout, gives the RecyclerView a vertical LinearLayoutManager and attaches a CardsAdapter
 * built over the cardList field, so the activity and the adapter share one list object. The inner
 * Vh holder caches the bank-name and card-number views of each rv_card_item row.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

import java.util.ArrayList;
import java.util.List;

public class AddCardActivity extends BabyActivity {

    public RecyclerView rvCards;
    public RelativeLayout rlReturn;
    public CardsAdapter mCardsAdapter;

    /**
     * Shared by reference with mCardsAdapter, so the adapter sees changes made here, but the
     * RecyclerView redraws only after the adapter is notified.
     */
    public List<CardBean> cardList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card2);
        rlReturn = findViewById(R.id.rlReturn);
        rvCards = findViewById(R.id.rvCards);
        // A RecyclerView lays out no rows without a layout manager, so this must be set before any
        // row can appear.
        rvCards.setLayoutManager(new LinearLayoutManager(this));
        mCardsAdapter = new CardsAdapter(this,cardList);
        rvCards.setAdapter(mCardsAdapter);

        // Opens AddNewCardActivity on top of this screen, which stays in the back stack.
        rlReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCardActivity.this, AddNewCardActivity.class);
                startActivity(intent);
            }
        });

    }

    public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.Vh>{

        public Context context;
        public List<CardBean> cardBeanList;

        public CardsAdapter(Context context,List<CardBean> cardBeanList) {
            this.context = context;
            this.cardBeanList = cardBeanList;
        }

        @NonNull
        @Override
        public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
            // params while leaving the attaching to the RecyclerView itself.
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_card_item,viewGroup,false);
            Vh vh=new Vh(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull Vh vh, int i) {

        }

        @Override
        public int getItemCount() {
            // The RecyclerView asks for exactly this many rows, whatever cardBeanList holds.
            return 1;
        }

        public class Vh extends RecyclerView.ViewHolder{

            public TextView bankName;
            public TextView cardNum;

            public Vh(@NonNull View itemView) {
                super(itemView);
                bankName = itemView.findViewById(R.id.tvBankName);
                cardNum = itemView.findViewById(R.id.tvCardNum);
            }
        }
    }
}

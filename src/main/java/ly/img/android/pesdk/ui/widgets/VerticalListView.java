/*
 * Builds a RecyclerView with a vertical LinearLayoutManager and a placeholder adapter.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalListView extends RecyclerView {

  public VerticalListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The placeholder reports zero items, so the list shows nothing until another adapter replaces
    // it; the holder passes the parent as its item view and prints as "null".
    setAdapter(new Adapter() {
      @Override
      public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent) {
          @Override
          public String toString() {
           return "null";
          }
        };
      }

      @Override
      public void onBindViewHolder(ViewHolder holder, int position) {

      }

      @Override
      public int getItemCount() {
        return 0;
      }
    });
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    setLayoutManager(layoutManager);
  }
}

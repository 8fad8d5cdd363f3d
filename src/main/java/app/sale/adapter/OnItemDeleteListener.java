package app.sale.adapter;

/** Delete (or decrease) of the cart line at a position. */
public interface OnItemDeleteListener {
    void onItemDelete(int position);
}

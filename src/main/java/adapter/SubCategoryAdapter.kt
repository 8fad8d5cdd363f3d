package adapter

import android.content.Context
import android.widget.ArrayAdapter

/** The menu ids of the sell screen as a plain list. */
class SubCategoryAdapter(context: Context, ids: ArrayList<Int>) :
    ArrayAdapter<Int>(context, android.R.layout.simple_list_item_1, ids)

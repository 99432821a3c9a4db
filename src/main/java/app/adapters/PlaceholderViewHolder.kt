/*
 * Declares a RecyclerView view holder type with a protected no-argument constructor.
 */
package app.adapters

import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder protected constructor() : RecyclerView.ViewHolder(null!!)

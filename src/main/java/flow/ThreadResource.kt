package flow

import androidx.paging.PagingDataAdapter

/** The paging list adapter under the name the GIF sticker list uses. */
typealias ThreadResource<T, VH> = PagingDataAdapter<T, VH>

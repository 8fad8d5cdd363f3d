package cn.valririo.www.valririo_pos_android_new.main.food

/** Search-name cache entry of one product: its names (own, merged, aliases) and its pinyin. */
class ProductSearchNames(val names: MutableSet<String>, val pinyin: String)

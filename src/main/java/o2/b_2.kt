package o2

/** The models' short name for Gson's field-name annotation. */
typealias b_2 = com.google.gson.annotations.SerializedName

package com.zalletra.entity

import com.renleren.common.utils.CFLocation

/** One member hotel of a group, with the app id that opens it. */
data class EntityMember(val entityName: String, val multimedia: String?, val location: CFLocation?, val appId: Int)

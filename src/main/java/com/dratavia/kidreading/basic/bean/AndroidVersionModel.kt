package com.dratavia.kidreading.basic.bean

/**
 * Update info: below min the update is forced, below latest it is offered.
 */
class AndroidVersionModel(
    var title: String? = null,
    var release_note: String? = null,
    var latest: String? = null,
    var min: String? = null,
    var download_url: String? = null
)

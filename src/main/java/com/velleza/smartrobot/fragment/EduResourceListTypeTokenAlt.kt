/*
 * A second Gson type token for ArrayList of EduResource.
 */
package com.velleza.smartrobot.fragment

import com.google.gson.reflect.TypeToken
import com.velleza.smartrobot.entity.EduResource

class EduResourceListTypeTokenAlt: TypeToken<java.util.ArrayList<EduResource>>() {
}

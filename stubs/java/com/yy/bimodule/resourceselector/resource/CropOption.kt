// Stand-in for the picker module's CropOption (see ResourceSelector): how the module's screen crops
// a picked picture. The system picker does not crop.
package com.yy.bimodule.resourceselector.resource

import java.io.Serializable

class CropOption : Serializable

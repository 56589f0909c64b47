/*
 * Defines a GPU fragment shader that runs each pixel through a tone-curve lookup and then blends
 * the result back over the original with an overlay formula. The shader reads red, green and blue
 * from the input texture and uses each as the horizontal coordinate into row 0 of
 * toneCurveTexture. It mixes that curve colour in by mixturePercent, overlays the mixed layer on
 * the original, and mixes again by mixturePercent. Finally it pulls every channel toward mid-grey.
 * The class itself only hands this source to its base filter.
 */
package filter;

import gpufilter.BaseGlFilter;

public class OverlayFilter extends BaseGlFilter {

    /**
     * The overlay step picks a branch per channel: where 2 times base is below base alpha it
     * multiplies, otherwise it screens. With opaque pixels, base r 0.2 and layer r 0.4 give
     * 2·0.4·0.2 = 0.16, while base 0.8 and layer 0.6 give 1 − 2·0.2·0.4 = 0.84. Because
     * textureColor3 has alpha 1, the second mix weight is just mixturePercent, so 0 keeps the
     * original colour up to the final step. That step scales around 0.5 by 0.8, so 1.0 becomes 0.9
     * and 0.0 becomes 0.1.
     */
    public static final String FRAGMENT_SHADER =
            " varying highp vec2 textureCoordinate;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D toneCurveTexture;\n" +
                    " uniform lowp float mixturePercent;\n" +
                    "\n" +
                    " void main()\n" +
                    " {\n" +
                    "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "     lowp float redCurveValue = texture2D(toneCurveTexture, vec2(textureColor.r, 0.0)).r;\n" +
                    "     lowp float greenCurveValue = texture2D(toneCurveTexture, vec2(textureColor.g, 0.0)).g;\n" +
                    "     lowp float blueCurveValue = texture2D(toneCurveTexture, vec2(textureColor.b, 0.0)).b;\n" +
                    "\n" +
                    "     lowp vec4 textureColor2 = vec4(redCurveValue,greenCurveValue,blueCurveValue,textureColor.a);\n" +
                    "     lowp vec4 layer1 = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a*mixturePercent), textureColor.a);\n" +
                    "     \n" +
                    "     mediump float ra;\n" +
                    "     if (2.0 * textureColor.r < textureColor.a) {\n" +
                    "         ra = 2.0 * layer1.r * textureColor.r + layer1.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - layer1.a);\n" +
                    "     } else {\n" +
                    "         ra = layer1.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (layer1.a - layer1.r) + layer1.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - layer1.a);\n" +
                    "     }\n" +
                    "     \n" +
                    "     mediump float ga;\n" +
                    "     if (2.0 * textureColor.g < textureColor.a) {\n" +
                    "         ga = 2.0 * layer1.g * textureColor.g + layer1.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - layer1.a);\n" +
                    "     } else {\n" +
                    "         ga = layer1.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (layer1.a - layer1.g) + layer1.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - layer1.a);\n" +
                    "     }\n" +
                    "     \n" +
                    "     mediump float ba;\n" +
                    "     if (2.0 * textureColor.b < textureColor.a) {\n" +
                    "         ba = 2.0 * layer1.b * textureColor.b + layer1.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - layer1.a);\n" +
                    "     } else {\n" +
                    "         ba = layer1.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (layer1.a - layer1.b) + layer1.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - layer1.a);\n" +
                    "     }\n" +
                    "     \n" +
                    "     lowp vec4 textureColor3 = vec4(ra, ga, ba, 1.0);\n" +
                    "     lowp vec4 layer2 = vec4(mix(textureColor.rgb, textureColor3.rgb, textureColor3.a*mixturePercent), textureColor.a);\n" +
                    "     gl_FragColor = vec4(((layer2.rgb - vec3(0.5)) * 0.8 + vec3(0.5)), layer2.w);\n" +
                    " }";


    /**
     * Hands the shader source to the base filter; the tone curve texture and mix amount are not
     * chosen in this class.
     */
    public OverlayFilter() {
        super(FRAGMENT_SHADER);
    }
}

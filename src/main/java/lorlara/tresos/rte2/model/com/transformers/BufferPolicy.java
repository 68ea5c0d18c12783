/*
 * Selects how a generated transformer call receives its buffers. In-place reuses a single buffer;
 * individual passes a separate output buffer and the previous step's data. Each constant builds
 * the ordered value list for the call, and the input values come from the input transformer's
 * per-function buffer and length variables.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

import java.util.ArrayList;
import java.util.List;

enum BufferPolicy {

      INPLACE_BUFFER {
         // Three values: the buffer (or what the helper picks from rawValue), the output length,
         // and the input length (or the helper's alternative).
         @Override
         public List<ICValue> getXfrmCallerValues(CBlock function, CVariable buffer, ICValue outputBufferLength,
            AbstractTransformer inputTransformer, CArray rawValue) {
            List<ICValue> callerValues = new ArrayList<>();
            callerValues.add(AbstractInvTransformer.getBufferAccessOrNullPtr(rawValue, buffer));
            callerValues.add(outputBufferLength);
            callerValues.add(AbstractInvTransformer.getBufferLengthOrZeroVal(rawValue, inputTransformer.getBufferLengthVar(function)));
            return callerValues;
         }

      },

   INDIVIDUAL_BUFFER {

         // Four values: the output buffer, the output length, the input step's buffer element at
         // its offset, and its length, each input chosen through the rawValue helpers.
         @Override
         public List<ICValue> getXfrmCallerValues(CBlock function, CVariable outputBuffer, ICValue outputBufferLength,
            AbstractTransformer inputTransformer, CArray rawValue) {

            List<ICValue> callerValues = new ArrayList<>();
            callerValues.add(outputBuffer);
            callerValues.add(outputBufferLength);
            callerValues.add(AbstractInvTransformer.getBufferAccessOrNullPtr(rawValue, inputTransformer.getBufferAccess(function)));
            callerValues.add(AbstractInvTransformer.getBufferLengthOrZeroVal(rawValue, inputTransformer.getBufferLengthVar(function)));
            return callerValues;
         }

      };

   public static BufferPolicy from(ITransformationTechnology t) {
      // Decided only by the in-place flag in the technology's buffer properties.
      return t.getBufferProperties().getInPlace() ? INPLACE_BUFFER : INDIVIDUAL_BUFFER;
   }

   abstract public List<ICValue> getXfrmCallerValues(CBlock function, CVariable buffer, ICValue outputBufferLength,
      AbstractTransformer inputTransformer, CArray rawValue);
}

/*
 * A multi-purpose object whose int kind selects its behaviour in the methods that branch on it,
 * exposed as shared per-kind instances. Its main piece, encodeDataMatrix, turns text into a Data
 * Matrix symbol. Mode encoders build the data codewords, which are padded to the chosen symbol's
 * capacity and followed by per-block interleaved error-correction codewords. Every bit is then
 * placed on the grid by the diagonal sweep plus corner patterns, each region is framed with finder
 * and timing lines, and the result is scaled into a BitGrid. createInstance and readServiceValue
 * switch on kind, and the remaining methods are small adapters for the other interfaces.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.view.View;

import com.google.android.gms.internal.measurement.zzags;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

public class MatrixEncoderModule implements InstanceFactory, DayLabelFormatter, MatrixWriter, EmptyValueSource, ValueSupplier, PlaceholderFactory, BodyConverter, StringResolver, VersionSource {
   public static volatile MatrixEncoderModule instance;
   /**
    * Shared instances, one per kind value; the kind decides which branch createInstance and
    * readServiceValue take.
    */
   public static final MatrixEncoderModule kindOne = new MatrixEncoderModule(1);
   public static final MatrixEncoderModule kindTwo = new MatrixEncoderModule(2);
   public static final MatrixEncoderModule kindThree = new MatrixEncoderModule(3);
   public static final MatrixEncoderModule kindFour = new MatrixEncoderModule(4);
   public static final MatrixEncoderModule kindFive = new MatrixEncoderModule(5);
   public static final MatrixEncoderModule sharedInstance = new MatrixEncoderModule(20);
   public static final MatrixEncoderModule kindTwentyTwo = new MatrixEncoderModule(21);
   public static final MatrixEncoderModule kindTwentyFour = new MatrixEncoderModule(23);
   public static final MatrixEncoderModule kindTwentyFive = new MatrixEncoderModule(24);
   public static final MatrixEncoderModule kindTwentySix = new MatrixEncoderModule(25);
   public static final MatrixEncoderModule kindTwentySeven = new MatrixEncoderModule(26);
   public static final MatrixEncoderModule kindTwentyEight = new MatrixEncoderModule(27);
   public static final MatrixEncoderModule kindTwentyNine = new MatrixEncoderModule(28);
   /**
    * Set once per instance; the View and Context constructors fix it at 16 and 19.
    */
   public final int kind;

   public MatrixEncoderModule(int kind) {
      this.kind = kind;
   }

   public MatrixEncoderModule(View view) {
      this.kind = 16;
      // On API level 30 and above a ViewInsetsController is built for the view, below that a
      // DelegatingHolder; neither is kept in a field.
      if (Build.VERSION.SDK_INT >= 30) {
         (new ViewInsetsController(view, 22)).view = view;
      } else {
         new DelegatingHolder(view, 22);
      }

   }

   public MatrixEncoderModule(Context context) {
      this.kind = 19;
   }

   /**
    * Returns a new Path holding one straight segment from (startX, startY) to (endX, endY).
    */
   public static Path linePath(float startX, float startY, float endX, float endY) {
      Path path = new Path();
      path.moveTo(startX, startY);
      path.lineTo(endX, endY);
      return path;
   }

   @Override
   public int resolveAttribute(Context context, String annotationName, boolean isSameFileSuffix) {
      return AttributeLookup.resolve(context, annotationName, isSameFileSuffix);
   }

   /**
    * Reports and returns null when the content is empty, the format is not DATA_MATRIX or a
    * dimension is negative. Otherwise it returns a BitGrid at least as large as the encoded
    * symbol.
    */
   @Override
   public BitGrid encodeDataMatrix(String content, CodeFormat format, int width, int height) {
      if (content.isEmpty()) {
         Logs.report("Found empty contents");
         return null;
      } else if (format != CodeFormat.DATA_MATRIX) {
         ErrorLogger.report(format, "Can only encode DATA_MATRIX, but got ");
         return null;
      } else if (width >= 0 && height >= 0) {
         ShapeHint shape = ShapeHint.FORCE_NONE;
         TypedHandler secondEncoder = new TypedHandler(7);
         // Indexed by mode number: encoding starts at index 0, and an encoder switches modes by
         // setting state.nextMode to another index.
         ModeEncoder[] encoders = new ModeEncoder[]{new TypedEncoder(6), secondEncoder, new TextModeEncoder(0), new TextModeEncoder(1), new ByteModeEncoder(9), new ByteModeEncoder(6)};
         EncodingState state = new EncodingState(content);
         state.shapeHint = shape;
         if (content.startsWith("") && content.endsWith("")) {
            state.writeCodeword('\u00ec');
            state.trailingSkip = 2;
            state.position += 7;
         } else if (content.startsWith("") && content.endsWith("")) {
            state.writeCodeword('\u00ed');
            state.trailingSkip = 2;
            state.position += 7;
         }
         int mode = 0;
         // Each pass lets the current encoder consume input. A requested switch is taken and
         // nextMode is reset to -1 so the request is acted on only once.
         while (state.hasMore()) {
            encoders[mode].encode(state);
            int nextMode = state.nextMode;
            if (nextMode >= 0) {
               state.nextMode = -1;
               mode = nextMode;
            }
         }
         StringBuilder sb = state.codewords;
         int length = sb.length();
         // Picks the symbol that fits the current codeword count, which fixes the capacity the
         // padding must reach.
         state.updateSymbol(sb.length());
         int capacity = state.symbol.dataCapacity;
         // One extra codeword is written before padding only when the last mode is not 0, 4 or 5
         // and room remains.
         if (length < capacity && mode != 0 && mode != 5 && mode != 4) {
            state.writeCodeword('\u00fe');
         }
         if (sb.length() < capacity) {
            sb.append('\u0081');
         }
         // pad the remaining capacity with pseudo-random padding codewords
         while (sb.length() < capacity) {
            // Pads stay within 1..254. At length 1, (2*149)%253 = 45 gives 175. At length 2,
            // (3*149)%253 = 194 gives 324, which exceeds 254, so 194-124 = 70 is used instead.
            int pseudoRandom = ((sb.length() + 1) * 149) % 253;
            int padding = pseudoRandom + 130;
            if (padding > 254) {
               padding = pseudoRandom - 124;
            }
            sb.append((char) padding);
         }
         String codewords = sb.toString();
         // The symbol is looked up again from the final length; a mismatch with its data capacity
         // aborts with null below.
         SymbolLayout symbol = SymbolLayout.lookup(codewords.length(), shape);
         int regionHeight = symbol.regionHeight;
         int regionWidth = symbol.regionWidth;
         int[] table = ErrorCorrector.table;
         int dataCapacity = symbol.dataCapacity;
         int errorCount = symbol.errorCodewords;
         if (codewords.length() != dataCapacity) {
            Logs.report("The number of codewords does not match the selected symbol");
            return null;
         } else {
            StringBuilder withCorrection = new StringBuilder(dataCapacity + errorCount);
            withCorrection.append(codewords);
            int blocks = symbol.blockCount();
            if (blocks == 1) {
               // With a single block, the correction codewords simply follow the data.
               withCorrection.append(ErrorCorrector.correctionCodewords(errorCount, codewords));
            } else {
               // Grows the buffer to data plus correction length so each block's codewords can be
               // written straight into interleaved slots.
               withCorrection.setLength(withCorrection.capacity());
               int[] dataSizes = new int[blocks];
               int[] errorSizes = new int[blocks];
               for (int block = 0; block < blocks; ++block) {
                  dataSizes[block] = symbol.blockDataLength(block + 1);
                  errorSizes[block] = symbol.blockErrorLength;
               }
               // interleave the error correction of each block
               for (int block = 0; block < blocks; ++block) {
                  int dataSize = dataSizes[block];
                  StringBuilder blockData = new StringBuilder(dataSize);
                  // Block b takes every blocks-th data codeword starting at b. With 2 blocks,
                  // block 0 gets positions 0, 2, 4… and block 1 gets 1, 3, 5…
                  for (int index = block; index < dataCapacity; index += blocks) {
                     blockData.append(codewords.charAt(index));
                  }
                  String correction = ErrorCorrector.correctionCodewords(errorSizes[block], blockData.toString());
                  int correctionIndex = 0;
                  // Correction codeword k of block b lands at dataCapacity + b + k*blocks, which
                  // mirrors how the data was split.
                  for (int index = block; index < errorSizes[block] * blocks; index += blocks) {
                     withCorrection.setCharAt(dataCapacity + index, correction.charAt(correctionIndex));
                     ++correctionIndex;
                  }
               }
            }
            String allCodewords = withCorrection.toString();
            int cols = symbol.horizontalRegions() * regionWidth;
            int rows = symbol.verticalRegions() * regionHeight;
            PlacementGrid grid = new PlacementGrid(0);
            grid.codewords = allCodewords;
            grid.columns = cols;
            grid.rows = rows;
            byte[] bits = new byte[cols * rows];
            grid.bits = bits;
            // -1 marks a cell not yet placed. The sweep tests for negative values to find free
            // cells, and a placed cell reads 1 for a dark module.
            Arrays.fill(bits, (byte) -1);
            int stride = grid.columns;
            byte[] placed = (byte[]) grid.bits;
            int pos = 0;
            // The diagonal sweep starts at row 4, column 0, and pos counts the codewords placed so
            // far.
            int row = 4;
            int col = 0;
            int rowsMinusTwo;
            // Repeats until both row and column have moved past the grid's far edges.
            do {
               // This and the next three checks are corner cases: when the sweep start hits one of
               // these positions for certain column counts, one codeword's 8 bits are spread over
               // fixed corner cells instead of the normal diagonal shape.
               if (row == rows && col == 0) {
                  int lastRow = rows - 1;
                  grid.placeModule(lastRow, 0, pos, 1);
                  grid.placeModule(lastRow, 1, pos, 2);
                  grid.placeModule(lastRow, 2, pos, 3);
                  grid.placeModule(0, cols - 2, pos, 4);
                  int lastCol = cols - 1;
                  grid.placeModule(0, lastCol, pos, 5);
                  grid.placeModule(1, lastCol, pos, 6);
                  grid.placeModule(2, lastCol, pos, 7);
                  grid.placeModule(3, lastCol, pos, 8);
                  ++pos;
               }

               rowsMinusTwo = rows - 2;
               if (row == rowsMinusTwo && col == 0 && cols % 4 != 0) {
                  grid.placeModule(rows - 3, 0, pos, 1);
                  grid.placeModule(rowsMinusTwo, 0, pos, 2);
                  grid.placeModule(rows - 1, 0, pos, 3);
                  grid.placeModule(0, cols - 4, pos, 4);
                  grid.placeModule(0, cols - 3, pos, 5);
                  grid.placeModule(0, cols - 2, pos, 6);
                  int lastCol = cols - 1;
                  grid.placeModule(0, lastCol, pos, 7);
                  grid.placeModule(1, lastCol, pos, 8);
                  ++pos;
               }

               if (row == rowsMinusTwo && col == 0 && cols % 8 == 4) {
                  grid.placeModule(rows - 3, 0, pos, 1);
                  grid.placeModule(rowsMinusTwo, 0, pos, 2);
                  grid.placeModule(rows - 1, 0, pos, 3);
                  grid.placeModule(0, cols - 2, pos, 4);
                  int lastCol = cols - 1;
                  grid.placeModule(0, lastCol, pos, 5);
                  grid.placeModule(1, lastCol, pos, 6);
                  grid.placeModule(2, lastCol, pos, 7);
                  grid.placeModule(3, lastCol, pos, 8);
                  ++pos;
               }

               // The row here lies beyond the grid, so this case can fire only after the sweep has
               // stepped below the last row.
               if (row == rows + 4 && col == 2 && cols % 8 == 0) {
                  int lastRow = rows - 1;
                  grid.placeModule(lastRow, 0, pos, 1);
                  int lastCol = cols - 1;
                  grid.placeModule(lastRow, lastCol, pos, 2);
                  int thirdLastCol = cols - 3;
                  grid.placeModule(0, thirdLastCol, pos, 3);
                  int secondLastCol = cols - 2;
                  grid.placeModule(0, secondLastCol, pos, 4);
                  grid.placeModule(0, lastCol, pos, 5);
                  grid.placeModule(1, thirdLastCol, pos, 6);
                  grid.placeModule(1, secondLastCol, pos, 7);
                  grid.placeModule(1, lastCol, pos, 8);
                  ++pos;
               }

               // sweep upward to the right
               while (true) {
                  // Cells outside the grid or already filled are skipped, so a diagonal may run
                  // partly off the grid.
                  if (row < rows && col >= 0 && placed[row * stride + col] < 0) {
                     grid.placeCodeword(row, col, pos);
                     ++pos;
                  }

                  int nextRow = row - 2;
                  int nextCol = col + 2;
                  if (nextRow < 0 || nextCol >= cols) {
                     break;
                  }

                  row = nextRow;
                  col = nextCol;
               }

               // Moving one row up and five columns right gives the start of the next, downward
               // diagonal.
               --row;
               col += 5;

               // sweep downward to the left
               while (true) {
                  if (row >= 0 && col < cols && placed[row * stride + col] < 0) {
                     grid.placeCodeword(row, col, pos);
                     ++pos;
                  }

                  int nextRow = row + 2;
                  int nextCol = col - 2;
                  if (nextRow >= rows || nextCol < 0) {
                     break;
                  }

                  row = nextRow;
                  col = nextCol;
               }

               // Moving five rows down and one column left gives the start of the next upward
               // diagonal.
               row += 5;
               --col;
            } while (row < rows || col < cols);

            int lastCol = cols - 1;
            int lastRow = rows - 1;
            // If the sweep left the bottom-right cell free, it and the cell diagonally up-left of
            // it become dark modules. rowsMinusTwo still holds rows - 2 from the loop.
            if (placed[lastRow * stride + lastCol] < 0) {
               placed[lastRow * stride + lastCol] = 1;
               placed[rowsMinusTwo * stride + (cols - 2)] = 1;
            }

            // Each region gains two modules per axis for its frame, so one 10x10 region gives a
            // 12x12 symbol.
            int dataCols = symbol.horizontalRegions() * regionWidth;
            int dataRows = symbol.verticalRegions() * regionHeight;
            int dataWidth = symbol.horizontalRegions() * regionWidth;
            int symbolWidth = symbol.horizontalRegions() * 2 + dataWidth;
            int dataHeight = symbol.verticalRegions() * regionHeight;
            int symbolHeight = symbol.verticalRegions() * 2 + dataHeight;
            ModuleMatrix matrix = new ModuleMatrix(symbolWidth, symbolHeight);
            int matrixY = 0;
            for (int y = 0; y < dataRows; ++y) {
               int yInRegion = y % regionHeight;
               if (yInRegion == 0) {
                  // alternating timing pattern above the region
                  int x = 0;
                  int matrixX = 0;
                  while (true) {
                     int rowDataWidth = symbol.horizontalRegions() * regionWidth;
                     if (x >= symbol.horizontalRegions() * 2 + rowDataWidth) {
                        break;
                     }

                     matrix.set(matrixX, matrixY, x % 2 == 0);
                     ++matrixX;
                     ++x;
                  }

                  ++matrixY;
               }

               int matrixX = 0;
               for (int x = 0; x < dataCols; ++x) {
                  int xInRegion = x % regionWidth;
                  if (xInRegion == 0) {
                     // Solid left edge at the start of each region's row.
                     matrix.set(matrixX, matrixY, true);
                     ++matrixX;
                  }

                  matrix.set(matrixX, matrixY, placed[y * stride + x] == 1);
                  int nextX = matrixX + 1;
                  if (xInRegion == regionWidth - 1) {
                     // The right edge of each region alternates dark and light by row parity.
                     matrix.set(nextX, matrixY, y % 2 == 0);
                     matrixX += 2;
                  } else {
                     matrixX = nextX;
                  }
               }

               int nextY = matrixY + 1;
               if (yInRegion == regionHeight - 1) {
                  // solid finder line below the region
                  int x = 0;
                  int lineX = 0;
                  while (true) {
                     int rowDataWidth = symbol.horizontalRegions() * regionWidth;
                     if (x >= symbol.horizontalRegions() * 2 + rowDataWidth) {
                        break;
                     }

                     matrix.set(lineX, nextY, true);
                     ++lineX;
                     ++x;
                  }

                  // Steps past the solid line just written below the region.
                  matrixY += 2;
               } else {
                  matrixY = nextY;
               }
            }

            int fullWidth = matrix.width;
            int fullHeight = matrix.height;
            int outputWidth = Math.max(width, fullWidth);
            int outputHeight = Math.max(height, fullHeight);
            // Takes the largest whole scale that fits and centres the symbol. A 12x12 symbol in a
            // 100x50 request gives scale min(8, 4) = 4, left (100-48)/2 = 26 and top (50-48)/2 =
            // 1.
            int scale = Math.min(outputWidth / fullWidth, outputHeight / fullHeight);
            int left = (outputWidth - fullWidth * scale) / 2;
            int top = (outputHeight - fullHeight * scale) / 2;
            BitGrid output;
            // When the request is smaller than the symbol on either axis, the max calls above
            // already force scale 1, and the output is the bare symbol with no margin.
            if (height >= fullHeight && width >= fullWidth) {
               output = new BitGrid(width, height);
            } else {
               output = new BitGrid(fullWidth, fullHeight);
               left = 0;
               top = 0;
            }

            int[] outputBits = output.bits;
            Arrays.fill(outputBits, 0);

            int inputY = 0;
            while (inputY < fullHeight) {
               int outputX = left;
               int inputX = 0;
               while (inputX < fullWidth) {
                  if (matrix.get(inputX, inputY) == 1) {
                     // Each dark module becomes a scale-by-scale square at the running output
                     // position.
                     output.setRegion(outputX, top, scale, scale);
                  }

                  ++inputX;
                  outputX += scale;
               }

               ++inputY;
               // top advances once per input row, so it serves as the output y for the next row.
               top += scale;
            }

            return output;
         }
      } else {
         ErrorReporter.report(width, height, "Requested dimensions can't be negative: ");
         return null;
      }
   }

   @Override
   public int resolveLocalAttribute(Context context, String annotationName) {
      return AttributeLookup.resolveLocal(context, annotationName);
   }

   @Override
   public ValueHolder createEmptyValue() {
      return ValueHolder.empty();
   }

   /**
    * Counts from one, so index 0 reads "parameter #1".
    */
   public String describeParameter(Method method, int index) {
      return "parameter #" + (index + 1);
   }

   @Override
   public Placeholder createPlaceholder() {
      return new PlaceholderValue();
   }

   /**
    * Formats the weekday as short text in the default locale. getClass() throws for a null weekday
    * before the formatter is built.
    */
   @Override
   public CharSequence formatDayOfWeek(Weekday dayOfWeek) {
      TextWidth textStyle = TextWidth.SHORT;
      Locale locale = Locale.getDefault();
      dayOfWeek.getClass();
      DateFormatBuilder formatter = new DateFormatBuilder();
      formatter.appendText(DateField.DAY_OF_WEEK, textStyle);
      return formatter.toFormatter(locale).format(dayOfWeek);
   }

   /**
    * Kind 2 yields an executor-backed codec and kind 5 a handler over the registered
    * JsonTextParser entries. Any other kind yields a WrappedComponent around the BaseComponent.
    */
   @Override
   public Object createInstance(DependencyLookup container) {
      switch(this.kind) {
      case 2:
         Object executor = container.getQualified(new QualifiedKey(BackgroundMarker.class, Executor.class));
         return KeyTextCodec.wrap((Executor) executor);
      case 5:
         Set entries = container.setOf(QualifiedKey.of(JsonTextParser.class));
         return new TypedHandler(entries);
      default:
         Object value = container.get(BaseComponent.class);
         return new WrappedComponent((BaseComponent) value);
      }
   }

   /**
    * Always returns null, whatever the inputs.
    */
   @Override
   public String resolveString(String first, String second) {
      return null;
   }

   /**
    * Always throws, so any invocation routed here fails.
    */
   public Object rejectInvocation(Method method, Object target, Object[] args) throws Throwable {
      throw new AssertionError();
   }

   /**
    * Always false, so no method is ignored.
    */
   public boolean shouldIgnore(Method method) {
      return false;
   }

   /**
    * kind picks which zzags getter supplies the value, and any kind other than 21 and 23 to 27,
    * such as 28, uses the default getter. Several results are narrowed to int before boxing.
    */
   @Override
   public Object readServiceValue() {
      switch(this.kind) {
      case 21: {
         List flags = FlagCatalog.entries;
         return zzags.zze();
      }
      case 23: {
         List flags = FlagCatalog.entries;
         return (int) zzags.zzQ();
      }
      case 24: {
         List flags = FlagCatalog.entries;
         return zzags.zzA();
      }
      case 25: {
         List flags = FlagCatalog.entries;
         return (int) zzags.zzv();
      }
      case 26: {
         List flags = FlagCatalog.entries;
         return (int) zzags.zzs();
      }
      case 27: {
         List flags = FlagCatalog.entries;
         return zzags.zzF();
      }
      default: {
         List flags = FlagCatalog.entries;
         return (int) zzags.zzD();
      }
      }
   }

   /**
    * The value must be a ResponseBody or the cast throws. It is closed, and UnitValue.INSTANCE is
    * returned in place of a result.
    */
   @Override
   public Object closeBody(Object value) {
      ((ResponseBody) value).close();
      return UnitValue.INSTANCE;
   }
}
